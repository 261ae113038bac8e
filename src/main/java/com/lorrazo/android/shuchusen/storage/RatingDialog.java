/*
 * Shows a review prompt gated by the flag in AppStatePrefs, and either button clears that flag
 * before doing anything else. The review button opens the store app and falls back to the store's
 * web page.
 */
package com.lorrazo.android.shuchusen.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.util.IntentFactory;

/**
 * Asks for a review while AppStatePrefs.isReviewAskable holds; either answer ends the asking.
 */
public class RatingDialog
{

  public void show(final Activity activity) {
    final AppStatePrefs appState = new AppStatePrefs(activity);
    // A cancel by back or an outside touch has no listener here, so the flag stays true and the
    // prompt comes again on the next show.
    if (!appState.isReviewAskable().get()) {
      return;
    }

    new AlertDialog.Builder(activity)
        .setMessage(R.string.ask_review)
        .setPositiveButton(R.string.review, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            appState.edit().isReviewAskable().put(false).apply();
            IntentFactory intentFactory = new IntentFactory(activity);
            try {
              activity.startActivity(intentFactory.createStoreIntent(activity.getPackageName(), true));
            } catch (ActivityNotFoundException e) {
              activity.startActivity(intentFactory.createStoreIntent(activity.getPackageName(), false));
            }
          }
        })
        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            appState.edit().isReviewAskable().put(false).apply();
          }
        })
        .show();
  }
}
