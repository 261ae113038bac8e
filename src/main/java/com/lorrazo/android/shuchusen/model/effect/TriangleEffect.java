/*
 * Draws a burst of thin triangle bitmaps around a center point, each one rotated to its angle and
 * pushed outward by a jittered radius. The pattern comes from a seeded Random that draw reseeds
 * before every pass, so repeated draws give the same picture until randomize or setSeed changes
 * the seed. loadBitmap decodes the plain or blurred triangle according to blurBorder, so
 * appSetting and context must already be assigned.
 */
package com.lorrazo.android.shuchusen.model.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.model.FloatPoint;

import java.util.Random;

public class TriangleEffect extends BaseEffect
{

  private Bitmap triangleBitmap;
  private Paint paint = new Paint();
  private FloatPoint center;
  private int seed = new Random().nextInt();

  private float radius = 0.3f;
  private float scale = 0.2f;

  private float step = 5.0f;
  private boolean jitter = true;
  private Random random = new Random(seed);
  private Matrix matrix = new Matrix();

  private void drawTriangles(Canvas canvas) {
    if (triangleBitmap == null) return;

    int triangleSourceWidth = triangleBitmap.getWidth();

    // Each step advances by step times a random fraction, which averages step/2; with step 5, the
    // circle holds about 144 triangles on average.
    for (float angle = 0; angle < 360; angle = angle + (step * random.nextFloat())) {
      matrix.reset();

      float scaleFactor = random.nextFloat();
      // The width factor is clamped to 0.2–0.8 and then multiplied by scale. With the default
      // scale of 0.2, each triangle is 4% to 16% of the source width, while its height stays
      // unscaled.
      scaleFactor = (scaleFactor < 0.2f) ? 0.2f : scaleFactor;
      scaleFactor = (0.8f < scaleFactor) ? 0.8f : scaleFactor;
      scaleFactor *= scale;

      matrix.postScale(scaleFactor, 1.0f);
      float triangleSourceCenterX = triangleSourceWidth * scaleFactor / 2.0f;

      // 画像を回転する
      matrix.postRotate(angle, triangleSourceCenterX, 0);

      // 画像を移動する
      matrix.postTranslate(center.x - triangleSourceCenterX, center.y);
      // Rotating by angle turns the bitmap's downward axis to angle + 90 degrees, so the offset
      // pushes each triangle outward along its own axis. On a 1000×800 canvas with radius 0.3, the
      // base offset is 240 pixels, and jitter adds up to another 240.
      double rad = (90 + angle) * Math.PI / 180;
      float baseRadius = Math.min(canvas.getWidth(), canvas.getHeight()) * radius;

      float nextRadius = baseRadius;
      if (jitter) nextRadius += (baseRadius * random.nextFloat());
      matrix.postTranslate((float) Math.cos(rad) * nextRadius, (float) Math.sin(rad) * nextRadius);

      // 画像を出力する
      canvas.drawBitmap(triangleBitmap, matrix, paint);
    }

  }

  /**
   * After an OutOfMemoryError it retries with sample sizes 2, 3, 4 and then 5. If 5 also fails, it
   * returns false and triangleBitmap keeps its previous value.
   */
  private boolean decodeBitmap(int resource, int scale) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = scale;
    try {
      triangleBitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
      return true;
    } catch (OutOfMemoryError e) {
      // retry with a larger sample size
      if (4 < scale) return false;
      return decodeBitmap(resource, ++scale);
    }
  }

  @Override
  public void setRadius(float radius) {
    this.radius = radius;
  }

  @Override
  public void setScale(float scale) {
    this.scale = scale;
  }

  Context context;

  @Override
  public void setColor(int color) {
    // Multiplying by 0 and adding color replaces the RGB of every pixel while keeping the bitmap's
    // alpha, so the triangle shape is tinted a flat color.
    paint.setColorFilter(new LightingColorFilter(0x000000, color));
  }

  @Override
  public void draw(Canvas canvas) {
    if (center == null) return;

    random.setSeed(seed);
    drawTriangles(canvas);
  }

  @Override
  public void randomize() {
    setSeed(new Random().nextInt());
  }

  @Override
  public void loadBitmap() {
    int triangleResource = appSetting.blurBorder().get() ? R.drawable.triangle_blured : R.drawable.triangle;
    decodeBitmap(triangleResource, 1);
  }

  AppSettingPrefs appSetting;

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setStep(float step) {
    this.step = step;
  }

  public FloatPoint getCenter() {
    return center;
  }

  public int getSeed() {
    return seed;
  }

  void initPaint() {
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    setColor(Color.WHITE);
    loadBitmap();
  }

  public void setCenter(FloatPoint point) {
    center = point;
  }

  public void setSeed(int seed) {
    this.seed = seed;
    random = new Random(this.seed);
  }

  @Override
  public void reset() {
    setCenter(null);
  }
}
