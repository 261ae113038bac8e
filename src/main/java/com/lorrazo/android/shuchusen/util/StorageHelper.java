/*
 * Picks where pictures go on shared storage: the Pictures subfolder named after the app. It
 * provides that place either as a created File directory or as a new MediaStore row with that
 * relative path, and it also asks the system picker for a save location.
 */
package com.lorrazo.android.shuchusen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.storage.FileStore;

import java.io.File;

public class StorageHelper implements FileStore
{

  private final Context context;

  public StorageHelper(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * From Lollipop on the user picks a folder (a document tree), which the caller keeps for later
   * saves; before it, the new document itself. False when no picker can be started.
   */
  public boolean requestCreateDocument(Activity activity, int requestCode, String fileName, String mimeType) {
    Intent intent;
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    } else {
      // The title suggests the file name, and the type limits which document can be picked.
      intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
          .addCategory(Intent.CATEGORY_OPENABLE)
          .setType(mimeType)
          .putExtra(Intent.EXTRA_TITLE, fileName);
    }

    try {
      // requestCode comes back in onActivityResult, so the caller can tell this picker's answer
      // apart.
      activity.startActivityForResult(intent, requestCode);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /**
   * The app's folder under the shared Pictures folder, made when missing.
   */
  @Override
  public File getDirectory() {
    File directory = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        context.getString(R.string.app_name));
    // An existing folder is reused. If mkdirs fails, for lack of storage or permission, the result
    // is null.
    return (directory.isDirectory() || directory.mkdirs()) ? directory : null;
  }

  /**
   * A new MediaStore entry in the same folder (Android 10 and later).
   */
  @Override
  public Uri getScopedUri(String fileName) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
    // RELATIVE_PATH is honoured from Android 10 and gives Pictures followed by the app name.
    values.put(MediaStore.MediaColumns.RELATIVE_PATH,
        Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
    // The insert may return null, for instance when the provider rejects the row.
    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }
}
