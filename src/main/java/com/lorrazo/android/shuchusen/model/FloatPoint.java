/*
 * Mutable x/y pair; the effects store the reference they are given, not a copy.
 */
package com.lorrazo.android.shuchusen.model;

public class FloatPoint
{

  public float x;
  public float y;

  public FloatPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
