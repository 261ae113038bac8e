/*
 * Wires SaveProgressFragment at run time. onCreate sets its tracker, prefs and rating-dialog
 * beans, and the view is inflated from the save layout unless the base supplies one. Once
 * onViewCreated fires, the notifier binds the progress, OK button and ad views and starts saving.
 * The builder is how callers get an instance that has this wiring. Every fresh view, including one
 * made again after onDestroyView, starts another save.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.Application_;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.storage.RatingDialog;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the save layout, sets the beans and binds the views and the button onto
 * SaveProgressFragment; saving starts once the views are bound.
 */
public final class SaveProgressFragment_ extends SaveProgressFragment implements HasViews, OnViewChangedListener {
  /**
   * Per-instance notifier; only this fragment registers with it, so notifyViewChanged reaches this
   * fragment's onViewChanged alone.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  private View contentView_;

  private void initialize(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    tracker = Application_.getInstance();
    appState = new AppStatePrefs(getActivity());
    ratingDialog = new RatingDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static registration in initialize goes to whichever notifier is current, so ours is
    // swapped in for its duration and the caller's one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
    initialize(savedInstanceState);
    // The beans are set before the base onCreate runs, so that method can already use them.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      contentView_ = inflater.inflate(R.layout.fragment_save, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The references are dropped so a fragment kept without a view holds no detached views;
    // internalFindViewById then returns null.
    contentView_ = null;
    progressView = null;
    okButton = null;
    adView = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return (contentView_ == null) ? null : ((T) (contentView_.findViewById(resId)));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    progressView = hasViews.internalFindViewById(R.id.progress);
    okButton = hasViews.internalFindViewById(R.id.button_ok);
    adView = hasViews.internalFindViewById(R.id.adView);
    if (okButton != null) {
      okButton.setOnClickListener(new View.OnClickListener() {


        public void onClick(View view) {
          SaveProgressFragment_.this.dismissIfReady();
        }
      }
      );
    }
    startSaving();
  }

  public static class FragmentBuilder
      extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder, SaveProgressFragment> {

    @Override
    public SaveProgressFragment build() {
      SaveProgressFragment_ fragment = new SaveProgressFragment_();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
