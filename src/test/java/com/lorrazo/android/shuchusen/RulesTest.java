/*
 * Checks rules that need no screen. These are the recent-colour list's order and JSON round trip,
 * how UriProvider builds a file URI below Android 10 and reacts to a missing folder, and
 * ImageLoader's shrinking and EXIF reading. Native graphics mode makes bitmaps decode and encode
 * for real.
 */
package com.lorrazo.android.shuchusen;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.lorrazo.android.shuchusen.model.RecentColors;
import com.lorrazo.android.shuchusen.storage.FileStore;
import com.lorrazo.android.shuchusen.storage.UriProvider;
import com.lorrazo.android.shuchusen.util.ImageLoader;
import com.lorrazo.android.shuchusen.util.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest
{

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void recentColorsKeepThePaletteFirstAndTheNewestSix() throws Exception {
    RecentColors colors = new RecentColors();
    colors.add(Color.RED);
    for (int i = 1; i <= 7; i++) {
      colors.add(i);
    }
    colors.add(5);
    int[] all = colors.toIntArray();
    // Nine adds of eight distinct values still give twelve entries, with black first and 2 at
    // index 6.
    assertEquals(12, all.length);
    assertEquals(Color.BLACK, all[0]);
    assertEquals(2, all[6]);

    RecentColors back = RecentColors.fromJson("{\"a\":[9,9,8],\"z\":1}");
    // Three stored entries, one of them repeated, come back as eight, and toJson keeps the a array
    // at its front.
    assertEquals(8, back.toIntArray().length);
    assertTrue(back.toJson().startsWith("{\"a\":[9,9,8]"));
  }

  @Test
  public void belowAndroid10TheFileComesFromTheFolderOrIsAskedFor() {
    // as on a device, the shared Pictures folder lies in external storage
    com.lorrazo.android.shuchusen.ui.activity.Screens.reset();
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    // SDK 28 selects UriProvider's folder path rather than MediaStore.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    final List<String> asked = new ArrayList<>();
    UriProvider.UriCallback callback = new UriProvider.UriCallback() {
      // Records each name it is asked about and rejects it, so the fallback path runs.
      public boolean isUriValid(Uri uri) {
        asked.add(uri.getLastPathSegment());
        return false;
      }

      public void onFileMissing() {
        asked.add("missing");
      }
    };
    // With a folder, the callback is never consulted, as the final list shows. The URI is a
    // FileProvider one under the app's authority, in the Pictures subfolder named after the app.
    Uri uri = UriProvider.create(app, new StorageHelper(app), callback).getUri("1.png");
    assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
    assertTrue(uri.getPath().endsWith("/Pictures/Shuchusen/1.png"));

    FileStore none = new FileStore() {
      public File getDirectory() {
        return null;
      }

      public Uri getScopedUri(String fileName) {
        throw new AssertionError();
      }
    };
    // Without a folder, getUri returns null after first asking the callback about the name and
    // then reporting the file missing.
    assertNull(UriProvider.create(app, none, callback).getUri("2.png"));
    assertEquals(List.of("2.png", "missing"), asked);
  }

  @Test
  public void largePicturesShrinkAndExifTurnsThem() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // 4100/2 is still over 2048 and 4100/4 is not, so the decode keeps 1025 columns.
    Bitmap.createBitmap(4100, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    ImageLoader loader = new ImageLoader(app);
    ImageLoader.Result result = loader.load(new ByteArrayInputStream(png.toByteArray()));
    assertTrue(result.shrunk);
    assertEquals(1025, result.bitmap.getWidth());
    // Two bytes decode to nothing, so the result reports failure without throwing.
    assertFalse(loader.load(new ByteArrayInputStream(new byte[]{ 1, 2 })).isSuccessful());

    File jpeg = File.createTempFile("photo", ".jpg");
    try (FileOutputStream out = new FileOutputStream(jpeg)) {
      Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    ExifInterface exif = new ExifInterface(jpeg.getPath());
    // Only the EXIF tag is rewritten; the pixels stay unturned, and readOrientation reads the tag
    // through the file URI.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    assertEquals(90, loader.readOrientation(Uri.fromFile(jpeg)));
  }
}
