/*
 * Turns picture bytes into a bitmap no longer than 2048 on its long side, reads the EXIF turn in
 * degrees, and writes what an EffectImageView shows as a PNG. load and readOrientation report
 * failure through an empty Result or a 0 rather than by throwing.
 */
package com.lorrazo.android.shuchusen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.lorrazo.android.shuchusen.ui.view.image.EffectImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoader
{

  private static final String TAG = ImageLoader.class.getName();
  /**
   * Longest side a loaded picture keeps; a larger one is decoded at a power-of-two fraction.
   */
  private static final int MAX_SIZE = 2048;

  private final Context context;

  public ImageLoader(Context context) {
    this.context = context;
  }

  public static class Result
  {

    public Bitmap bitmap;
    public boolean shrunk;

    public boolean isSuccessful() {
      return bitmap != null;
    }
  }

  public Result load(InputStream inputStream) {
    Result result = new Result();
    try {
      // The whole stream is buffered because decoding runs twice, once for the bounds and once for
      // the pixels. The caller keeps ownership of the stream and closes it.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n = inputStream.read(chunk); n != -1; n = inputStream.read(chunk)) {
        buffer.write(chunk, 0, n);
      }
      byte[] data = buffer.toByteArray();

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // This pass only fills outWidth and outHeight. For undecodable bytes both are -1, so the
      // loop stays at 1 and the second decode returns null.
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      int sampleSize = 1;
      // For a 4100×10 picture, 4100/1 and 4100/2=2050 both exceed 2048 but 4100/4=1025 does not,
      // so the sample size is 4 and the width 1025.
      while (MAX_SIZE < Math.max(options.outWidth, options.outHeight) / sampleSize) {
        sampleSize *= 2;
      }

      // Fresh options, so inJustDecodeBounds is off for the pixel decode.
      options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      result.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      result.shrunk = 1 < sampleSize;
    } catch (IOException | OutOfMemoryError e) {
      Log.w(TAG, "can't read the picture", e);
    }
    return result;
  }

  /**
   * The clockwise rotation, in degrees, that the picture's EXIF orientation asks for.
   */
  public int readOrientation(Uri uri) {
    try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
      int orientation = new ExifInterface(inputStream)
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
          return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
          return 270;
        default:
          return 0;
      }
    } catch (IOException | RuntimeException e) {
      return 0;
    }
  }

  /**
   * Writes the picture as the view shows it, effect included, as PNG: the view is drawn and cut
   * to the picture's bounds.
   */
  public boolean writeImage(EffectImageView imageView, Uri uri) {
    Drawable drawable = imageView.getDrawable();
    if (drawable == null || imageView.getWidth() == 0 || imageView.getHeight() == 0) {
      return false;
    }

    Bitmap view = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
    imageView.draw(new Canvas(view));
    RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    // The intrinsic bounds go through the image matrix into view coordinates. A 1000×500 picture
    // fit into a 500×500 view at scale 0.5 maps to 0,125–500,375, which gives a 500×250 crop. The
    // file therefore has the on-screen size, not the source's.
    imageView.getImageMatrix().mapRect(bounds);
    bounds.intersect(0, 0, view.getWidth(), view.getHeight());
    Bitmap image = Bitmap.createBitmap(view, Math.round(bounds.left), Math.round(bounds.top),
        Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())));

    try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
      return outputStream != null && image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    } catch (IOException | RuntimeException e) {
      Log.w(TAG, "can't write the picture", e);
      return false;
    }
  }
}
