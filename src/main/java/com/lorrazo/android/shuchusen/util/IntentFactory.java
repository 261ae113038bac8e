/*
 * Builds the intents the app starts: sharing or capturing a picture by URI, and opening a store
 * page. It also checks whether two calculator packages are installed. toFileUri resolves a
 * MediaStore URI to its file path when the provider still exposes one.
 */
package com.lorrazo.android.shuchusen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentFactory
{

  private static final String CALCULATOR_REGULAR = "com.lorrazo.android.calculator.regular";
  private static final String CALCULATOR_DESIGN = "com.lorrazo.android.calculator.design";

  private final Context context;

  public IntentFactory(Context context) {
    this.context = context;
  }

  public Intent createShareIntent(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/png");
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    // The read grant lets the chosen app open a content URI it has no permission for.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  public Intent createCameraIntent(Uri output) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    // The camera app writes into the output URI, so it needs write as well as read.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    return intent;
  }

  public Intent createCalculatorRegularIntent(boolean market) {
    return createStoreIntent(CALCULATOR_REGULAR, market);
  }

  public Intent createCalculatorDesignIntent(boolean market) {
    return createStoreIntent(CALCULATOR_DESIGN, market);
  }

  public boolean isCalculatorRegularInstalled() {
    return isInstalled(CALCULATOR_REGULAR);
  }

  public boolean isCalculatorDesignInstalled() {
    return isInstalled(CALCULATOR_DESIGN);
  }

  /**
   * The file behind a MediaStore URI, as a file URI; a file URI is returned as it is, and null
   * when no file is known.
   */
  public Uri toFileUri(Uri uri) {
    // A null URI is returned as null too.
    if (uri == null || "file".equals(uri.getScheme())) {
      return uri;
    }
    try (Cursor cursor = context.getContentResolver()
        .query(uri, new String[]{ MediaStore.MediaColumns.DATA }, null, null, null)) {
      // An empty cursor or a null DATA value means no file path is recorded.
      if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
        return Uri.fromFile(new File(cursor.getString(0)));
      }
    } catch (RuntimeException e) {
      // no such column or provider: no file is known
    }
    return null;
  }

  /**
   * The app's page in the store app, or on the store's web site when market is false.
   */
  public Intent createStoreIntent(String packageName, boolean market) {
    // The market scheme needs an installed store app to resolve. RatingDialog catches the
    // resulting ActivityNotFoundException and retries with false.
    String page = market ? "market://details?id=" : "https://play.google.com/store/apps/details?id=";
    return new Intent(Intent.ACTION_VIEW, Uri.parse(page + packageName));
  }

  private boolean isInstalled(String packageName) {
    try {
      // Flags are 0 because only the presence of the package matters; an absent package throws
      // NameNotFoundException.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
