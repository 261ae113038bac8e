// Stand-in for the colour grid picker library: one colour swatch.
package org.xdty.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View
{

  public interface OnColorSelectedListener
  {
    void onColorSelected(int color);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int color;
  private final boolean checked;

  public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
    super(context);
    this.color = color;
    this.checked = checked;
    setClickable(true);
    setOnClickListener(v -> {
      if (listener != null) listener.onColorSelected(color);
    });
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y) * 0.8f;
    paint.setColor(color);
    canvas.drawCircle(x, y, r, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.GRAY);
    canvas.drawCircle(x, y, r, paint);
    paint.setStyle(Paint.Style.FILL);
    // A dot marks the selected swatch, black on light colours and white on dark ones, where the
    // library shows a check mark image.
    if (checked) {
      int light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
      paint.setColor(light > 128000 ? Color.BLACK : Color.WHITE);
      canvas.drawCircle(x, y, r / 3, paint);
    }
  }
}
