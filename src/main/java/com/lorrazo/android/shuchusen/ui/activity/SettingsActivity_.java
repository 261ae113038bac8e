/*
 * Prepares the settings screen: a NotificationHelper is created before the parent's onCreate, the
 * layout is set, and each content view change binds the ad view and calls initAds.
 * SettingsIntentBuilder launches this activity for a result from a support fragment, a framework
 * fragment or an activity, in that order of preference.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdView;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  /**
   * Runs before super.onCreate, so notificationHelper exists when the parent's onCreate uses it.
   */
  private void initialize(Bundle savedInstanceState) {
    // Registers with the current notifier, which onCreate has just swapped for viewInjector.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    notificationHelper = new NotificationHelper(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return ((T) (findViewById(resId)));
  }

  /**
   * Runs after each setContentView, so initAds sees the adView of the current layout, which is
   * null if the layout lacks it.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    adView = ((AdView) hasViews.internalFindViewById(R.id.adView));
    initAds();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored after the parent's onCreate; later setContentView calls
    // still reach this activity because they fire viewInjector, which this instance holds
    // directly.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_settings);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewInjector.notifyViewChanged(this);
  }

  public static class SettingsIntentBuilder extends ActivityIntentBuilder<SettingsIntentBuilder> {
    private Fragment frameworkFragment;
    private androidx.fragment.app.Fragment supportFragment;

    public SettingsIntentBuilder(Context context) {
      super(context, SettingsActivity_.class);
    }

    /**
     * A set support fragment takes precedence over a framework fragment, which takes precedence
     * over the context. A context that is not an Activity can only start the activity plainly, so
     * requestCode is ignored and no result comes back.
     */
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (frameworkFragment!= null) {
          frameworkFragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
