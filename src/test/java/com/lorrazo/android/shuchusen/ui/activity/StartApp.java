/*
 * Builds a launch intent from the image system property, starts the activity through Screens,
 * advances the main looper three seconds, then has Screens draw the window's decor view into a
 * bitmap saved as a lossless PNG. The looper must run first so that posted and delayed work shows
 * in the picture.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts MainActivity_ as the launcher does or, with -Dimage=FILE, as an ACTION_SEND of that file,
 * and writes the screen to target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{

  @Test
  public void start() throws Exception {
    String image = System.getProperty("image", "");
    // An empty property gives the launcher intent; otherwise the path is made absolute so a
    // relative one resolves against the working directory.
    Intent intent = image.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_SEND).setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image).getAbsoluteFile()));
    MainActivity_ activity = Screens.start(intent).get();
    // Runs the main-looper tasks that fall due within three seconds of the scheduler's clock.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    File png = new File(System.getProperty("app.buildDir", "target"), "screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Screens.draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + png.getAbsolutePath());
  }
}
