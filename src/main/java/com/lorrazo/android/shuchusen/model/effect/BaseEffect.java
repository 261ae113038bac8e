/*
 * No-op defaults for the optional Effect operations, so each subclass overrides only the ones it
 * uses.
 */
package com.lorrazo.android.shuchusen.model.effect;

public abstract class BaseEffect implements Effect
{

  @Override public void setRadius(float radius) {  }

  @Override public void setScale(float scale) { }

  @Override public void randomize() { }

  @Override public void loadBitmap() { }

  @Override public void setStep(float step) {  }
}
