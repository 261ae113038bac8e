/*
 * Draws a bitmap dimmed by a translucent color everywhere except inside a rectangle spanned by two
 * points, where the bitmap shows undimmed. The bitmap, matrix, view size and points can be set in
 * any order, because each setter recomputes clipRect. draw does nothing until the bitmap, both
 * points and clipRect all exist.
 */
package com.lorrazo.android.shuchusen.model.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lorrazo.android.shuchusen.model.FloatPoint;

public class ClipBitmapEffect extends BaseEffect
{

  private FloatPoint start;
  private FloatPoint end;
  private Rect clipRect;
  private Rect bitmapRect;
  private Rect viewRect;
  private Bitmap bitmap;
  private Paint fillPaint = new Paint();
  private Paint borderPaint = new Paint();
  private Matrix matrix;

  /**
   * Draws the whole bitmap and floods the canvas with the fill color. It then clips to clipRect,
   * fills that area with borderPaint and draws the bitmap again, so only the inside of the
   * rectangle is free of the tint.
   */
  private void drawClipped(Canvas canvas) {
    canvas.drawBitmap(bitmap, matrix, null);
    int color = fillPaint.getColor();
    canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    canvas.clipRect(clipRect);
    canvas.drawRect(clipRect, borderPaint);
    canvas.drawBitmap(bitmap, matrix, null);
  }

  /**
   * Orders the corners so that a drag in any direction works, and truncates to ints: start (300.7,
   * 50) and end (100, 200.9) give Rect(100, 50, 300, 200). Nothing is computed until both the
   * bitmap and the view size are set, although neither one limits the result.
   */
  private void updateClipRect() {
    if (start == null || end == null) return;
    if (bitmapRect == null) return;
    if (viewRect == null) return;

    float startX = Math.min(start.x, end.x);
    float startY = Math.min(start.y, end.y);
    float endX = Math.max(start.x, end.x);
    float endY = Math.max(start.y, end.y);

    clipRect = new Rect((int) (startX), (int) (startY), (int) (endX), (int) (endY));
  }

  @Override
  public void setColor(int color) {
    fillPaint.setColor(color);
    fillPaint.setAlpha(190);
  }

  @Override
  public void draw(Canvas canvas) {
    boolean allSet = (start != null && end != null && clipRect != null);

    if (bitmap != null && allSet) {
      drawClipped(canvas);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    fillPaint.setAlpha(alpha);
  }

  public FloatPoint getEnd() {
    return end;
  }

  public FloatPoint getStart() {
    return start;
  }

  void resetBorderPaint() {
    borderPaint.setColor(Color.WHITE);
  }

  public void setMatrix(Matrix matrix) {
    this.matrix = matrix;
  }

  public void setEnd(FloatPoint end) {
    this.end = end;
    updateClipRect();
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    bitmapRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    updateClipRect();
  }

  public void setStart(FloatPoint start) {
    this.start = start;
    updateClipRect();
  }

  public void setViewSize(int width, int height) {
    this.viewRect = new Rect(0, 0, width, height);
    updateClipRect();
  }

  @Override
  public void reset() {
    setStart(null);
    setEnd(null);
    clipRect = null;
  }
}
