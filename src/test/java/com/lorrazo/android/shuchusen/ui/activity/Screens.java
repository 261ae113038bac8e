/*
 * Shared helpers for the activity tests. start resets static library state, builds MainActivity_
 * for an intent through the full lifecycle and waits in settle for its background tasks; launch
 * and view are shorthands. picture writes the gray test image, touch and draw poke and render a
 * view. greenish counts line pixels, and snackbar waits for a message.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

public final class Screens
{

  /**
   * Opaque mid gray fills the test picture, so a pixel equal to it was left untouched.
   */
  static final int GRAY = 0xFF808080;

  static ActivityController<MainActivity_> start(Intent intent) {
    // Runs before building, so the previous test's snackbars and FileProvider roots don't carry
    // over.
    reset();
    intent.setClass(RuntimeEnvironment.getApplication(), MainActivity_.class);
    // setup takes the activity through create, start, resume and visible, so views are laid out
    // and have sizes for draw.
    ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
    settle();
    return controller;
  }

  /** Library singletons outlive a test here: snackbars shown and FileProvider roots from before. */
  public static void reset() {
    // Nulling the manager's singleton field drops snackbars queued by an earlier activity.
    ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Screens.class.getClassLoader(),
        "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
  }

  static MainActivity_ launch() {
    return start(new Intent(Intent.ACTION_MAIN)).get();
  }

  static MainActivity_ view(Uri uri) {
    return start(new Intent(Intent.ACTION_VIEW, uri)).get();
  }

  /**
   * Waits until the app's background tasks are done, running meanwhile what they post to the
   * main looper.
   */
  static void settle() {
    // The cast assumes BackgroundExecutor's default executor is a ThreadPoolExecutor, and fails
    // otherwise.
    ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
    // Three rounds in a row with no active or queued task end the wait, since a finishing task may
    // post more work; with a 10 ms park per round, 6000 rounds cap the wait near 60 seconds.
    for (int i = 0, quiet = 0; i < 6000 && quiet < 3; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      quiet = (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) ? quiet + 1 : 0;
      LockSupport.parkNanos(10_000_000);
    }
    // A final idle runs whatever the last task posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A plain gray 300x200 picture. */
  static Uri picture() throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(GRAY);
    File file = File.createTempFile("picture", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so decoded pixels stay exactly GRAY.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  static void touch(View view, int action, float x, float y) {
    // Event time and meta state are 0; x and y are in the view's own coordinates.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  static Bitmap draw(View view) {
    // The view must be laid out: a zero width or height makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** Pixels where green clearly outweighs red: lines drawn in green. */
  static int greenish(Bitmap bitmap) {
    int n = 0;
    for (int y = 0; y < bitmap.getHeight(); y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        int pixel = bitmap.getPixel(x, y);
        // Gray gives 128 + 60 < 128, false; pure green gives 0 + 60 < 255, true.
        n += (Color.red(pixel) + 60 < Color.green(pixel)) ? 1 : 0;
      }
    }
    return n;
  }

  /** Asserts that snackbar shows within two seconds, as the one before it leaves. */
  static void snackbar(Activity activity, int message) {
    String text = null;
    // Polls up to 40 times with 50 ms of looper time each, two seconds in all, stopping at a
    // match; the assertion then fails with the last text seen, null if no snackbar appeared.
    for (int i = 0; i < 40 && !activity.getString(message).equals(text); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
      text = (view == null) ? null : view.getText().toString();
    }
    org.junit.Assert.assertEquals(activity.getString(message), text);
  }
}
