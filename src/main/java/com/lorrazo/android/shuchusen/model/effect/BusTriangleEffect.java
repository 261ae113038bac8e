/*
 * Builds a TriangleEffect through create. It gives the effect its own AppSettingPrefs and the
 * context used to decode resources, binds the target via EffectBinder_, and registers with
 * OnViewChangedNotifier. The triangle bitmap is first decoded when the notification calls
 * initPaint, so until then, or until an explicit loadBitmap call, draw paints nothing.
 */
package com.lorrazo.android.shuchusen.model.effect;

import android.content.Context;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.EffectBinder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusTriangleEffect extends TriangleEffect implements OnViewChangedListener
{

  private BusTriangleEffect(Context context, Object target) {
    this.context_ = context;
    this.target = target;
    setup();
  }

  private Context context_;
  private Object target;

  public static BusTriangleEffect create(Context context, Object target) {
    return new BusTriangleEffect(context, target);
  }

  /**
   * appSetting and context are read by loadBitmap through initPaint, so both are assigned before
   * registering with the notifier.
   */
  private void setup() {
    appSetting = new AppSettingPrefs(context_);
    EffectBinder_.bind(context_, target);
    context = context_;
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewChanged(HasViews event) {
    initPaint();
  }

}
