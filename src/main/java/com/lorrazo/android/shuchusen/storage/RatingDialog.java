package com.lorrazo.android.shuchusen.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.R;

/**
 * Asks for a review while AppStatePrefs.isReviewAskable holds; either answer ends the asking.
 */
public class RatingDialog
{

  public void show(final Activity activity) {
    final AppStatePrefs appState = new AppStatePrefs(activity);
    if (!appState.isReviewAskable().get()) {
      return;
    }

    new AlertDialog.Builder(activity)
        .setMessage(R.string.ask_review)
        .setPositiveButton(R.string.review, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            appState.edit().isReviewAskable().put(false).apply();
            String page = "details?id=" + activity.getPackageName();
            try {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
            } catch (ActivityNotFoundException e) {
              activity.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/" + page)));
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
