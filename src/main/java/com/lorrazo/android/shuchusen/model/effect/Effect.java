/*
 * Common contract for overlay effects: callers configure an effect through the setters, then call
 * draw for each canvas.
 */
package com.lorrazo.android.shuchusen.model.effect;

import android.graphics.Canvas;

public interface Effect
{

  void setRadius(float radius);

  void setScale(float scale);

  void setColor(int color);

  void draw(Canvas canvas);

  void randomize();

  void loadBitmap();

  void setAlpha(int alpha);

  void reset();

  void setStep(float step);

}
