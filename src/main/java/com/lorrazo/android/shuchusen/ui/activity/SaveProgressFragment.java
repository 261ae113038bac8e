/*
 * Shows a saving screen with an ad and checks every 4 seconds on the main looper whether
 * onImageSaved has set its flag; once it has, the save is marked done, a result snackbar is shown
 * and the rating dialog may open. onSaveCancelled marks the save as cancelled and shows the
 * failure message at once. dismissIfReady reports the outcome to the host activity, which onAttach
 * casts to SaveResultListener, logs it and pops the back stack.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.BaseApplication;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.storage.RatingDialog;
import com.lorrazo.android.shuchusen.ui.fragment.BaseFragment;

public class SaveProgressFragment extends BaseFragment {

  public interface SaveResultListener {
    void onSaveResult(boolean isSuccess);
  }

  View progressView;
  Button okButton;
  AdView adView;
  BaseApplication tracker;
  SaveResultListener listener;
  RatingDialog ratingDialog;
  AppStatePrefs appState;

  boolean saved;
  boolean cancelled;
  private boolean imageSaved;
  private final Handler handler = new Handler(Looper.getMainLooper());


  private void loadAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Example: saved true and cancelled false report success and log save_ok; a cancel reports
   * failure and logs save_cancel even if the image was saved.
   */
  private void reportSaveResult() {
    boolean success = (saved && !cancelled);
    listener.onSaveResult(success);
    tracker.logEvent(success ? "save_ok" : "save_cancel");
  }

  private void checkImageSaved() {
    // Polls every 4 seconds until the image is reported as saved, or the fragment is destroyed
    handler.postDelayed(new Runnable() {
      public void run() {

        // While the image is not yet saved, another check is posted on the main looper.
        if (!imageSaved) {
          checkImageSaved();
          return;
        }

        // The save is marked done only once the image is written.
        saved = true;
        showResult();

        // The rating dialog opens only when a first save date exists and the activity is still
        // present and not finishing.
        if (appState.firstSaveDate().exists()) {
          Activity activity = getActivity();
          if (activity != null &&  !activity.isFinishing()) {
            ratingDialog.show(activity);
          }
        }
      }
    }, 4000);
  }

  private void showResult() {
    final View rootView = getView();
    // UI updates are skipped when the fragment is being removed or has no view, because the
    // delayed check can fire after either.
    if (isRemoving() || rootView == null) {
      return;
    }

    progressView.setVisibility(View.INVISIBLE);
    okButton.setText(android.R.string.ok);
    int messageId = cancelled ? R.string.err_cant_save : R.string.saved;
    Snackbar.make(rootView, messageId, Snackbar.LENGTH_SHORT).show();
  }

  void startSaving() {
    loadAd();
    checkImageSaved();

    View rootView = getView();
    rootView.setFocusableInTouchMode(true);
    rootView.setFocusable(true);
    rootView.requestFocus();
    Snackbar.make(rootView, R.string.saving, Snackbar.LENGTH_SHORT).show();
  }

  void dismissIfReady() {
    if (!isReady()) {
      return;
    }

    reportSaveResult();
    getFragmentManager().popBackStack();
  }

  public void onSaveCancelled() {
    cancelled = true;
    showResult();
  }

  public void onImageSaved() {
    imageSaved = true;
  }

  @Override
  public void onDestroy() {
    // Drops any pending check, so polling stops with the fragment.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement SaveResultListener fails here with a ClassCastException.
    listener = ((SaveResultListener) context);
  }
}
