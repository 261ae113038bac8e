package com.lorrazo.android.shuchusen.model.effect;

import android.content.Context;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.EffectBinder_;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

public final class BusClipBitmapEffect extends ClipBitmapEffect implements b_2
{

  /**
   * Construction goes through create().
   */
  private BusClipBitmapEffect(Context context, Object target) {
    this.context2 = context;
    this.target = target;
    setup();
  }

  private Context context2;
  private Object target;

  public static BusClipBitmapEffect create(Context context, Object target) {
    return new BusClipBitmapEffect(context, target);
  }

  private void setup() {
    new AppSettingPrefs(context2);
    EffectBinder_.bind(context2, target);
    c_2.b(this);
  }

  /**
   * The border color is set here rather than in the constructor.
   */
  @Override
  public void c(a_2 event) {
    resetBorderPaint();
  }

}
