/*
 * bind accepts any context and target and has no effect; the private constructor keeps the class
 * from being instantiated.
 */
package com.lorrazo.android.shuchusen.util;

import android.content.Context;

/**
 * Binds an effect to the view that owns it. The effects set their own fields and register with
 * that view's notifier, so nothing is left to inject here.
 */
public final class EffectBinder_
{

  private EffectBinder_() {
  }

  public static void bind(Context context, Object target) {
  }
}
