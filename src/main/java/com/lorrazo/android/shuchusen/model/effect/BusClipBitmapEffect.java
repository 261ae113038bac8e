/*
 * Builds a ClipBitmapEffect through create, binds the given target via EffectBinder_, and
 * registers with OnViewChangedNotifier. The border paint gets its color only when the view-change
 * notification arrives.
 */
package com.lorrazo.android.shuchusen.model.effect;

import android.content.Context;

import com.lorrazo.android.shuchusen.util.EffectBinder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusClipBitmapEffect extends ClipBitmapEffect implements OnViewChangedListener
{

  private BusClipBitmapEffect(Context context, Object target) {
    this.context_ = context;
    this.target = target;
    setup();
  }

  private Context context_;
  private Object target;

  public static BusClipBitmapEffect create(Context context, Object target) {
    return new BusClipBitmapEffect(context, target);
  }

  private void setup() {
    EffectBinder_.bind(context_, target);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewChanged(HasViews event) {
    resetBorderPaint();
  }

}
