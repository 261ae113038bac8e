/*
 * Hands out a URI for a named file in FileStore, choosing the kind by platform: from Android Q the
 * store's scoped URI is returned, and earlier versions get a FileProvider content URI for the file
 * in the store's directory. If that directory is null, the legacy path returns null and calls
 * onFileMissing when the callback rejects a file URI of the bare name.
 */
package com.lorrazo.android.shuchusen.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.File;

public abstract class UriProvider {

  public interface UriCallback {
    boolean isUriValid(Uri uri);
    void onFileMissing();
  }

  /**
   * Private, so only the nested providers can subclass it and create is the way to get an
   * instance.
   */
  private UriProvider(Context context, FileStore fileStore, UriCallback callback) {
    this.context = context;
    this.fileStore = fileStore;
    this.callback = callback;
  }

  /**
   * Example: SDK 29 or higher gives ScopedUriProvider, and SDK 28 gives LegacyUriProvider.
   */
  public static UriProvider create(Context context, FileStore fileStore, UriCallback callback) {
    if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
      return new ScopedUriProvider(context, fileStore, callback);
    }
    return new LegacyUriProvider(context, fileStore, callback);
  }

  public abstract Uri getUri(String fileName);


  protected Context context;
  protected FileStore fileStore;
  protected UriCallback callback;




  private static class LegacyUriProvider extends UriProvider {

    private LegacyUriProvider(Context context, FileStore fileStore, UriCallback callback) {
      super(context, fileStore, callback);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Uri getUri(String fileName) {
      File directory = fileStore.getDirectory();

      // Without a directory no URI is handed out; the callback is asked for the file by name
      if (directory == null) {
        if (!callback.isUriValid(Uri.fromFile(new File(fileName)))) {
          callback.onFileMissing();
        }
        return null;
      }
      // The authority is the package name plus .fileprovider; getUriForFile throws
      // IllegalArgumentException when the file lies outside the provider's configured paths.
      return FileProvider.getUriForFile(context,
          context.getPackageName() + ".fileprovider", new File(directory, fileName));
    }
  }



  @RequiresApi(Build.VERSION_CODES.Q)
  private static class ScopedUriProvider extends UriProvider {

    private ScopedUriProvider(Context context, FileStore fileStore, UriCallback callback) {
      super(context, fileStore, callback);
    }

    @Override
    public Uri getUri(String fileName) {
      return fileStore.getScopedUri(fileName);
    }
  }
}
