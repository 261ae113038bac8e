package com.lorrazo.android.shuchusen.model.effect;

import android.content.Context;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.EffectBinder_;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

public final class BusTriangleEffect extends TriangleEffect implements b_2
{

  private BusTriangleEffect(Context context, Object target) {
    this.context2 = context;
    this.target = target;
    setup();
  }

  private Context context2;
  private Object target;

  public static BusTriangleEffect create(Context context, Object target) {
    return new BusTriangleEffect(context, target);
  }

  /**
   * appSetting and context are read by loadBitmap through initPaint, so both are assigned before
   * c_2.b(this).
   */
  private void setup() {
    appSetting = new AppSettingPrefs(context2);
    EffectBinder_.bind(context2, target);
    context = context2;
    c_2.b(this);
  }

  /**
   * Rebuilds paint and reloads the bitmap, picking up the current blurBorder setting.
   */
  @Override
  public void c(a_2 event) {
    initPaint();
  }

}
