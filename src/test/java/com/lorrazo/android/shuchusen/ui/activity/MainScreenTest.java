/*
 * Drives MainActivity_ end to end under Robolectric with native graphics, so drawing is checked by
 * reading real pixels. Each test gets a fresh activity from the Screens helpers, which reset
 * leftover library state and wait for background work. Tests then act through clicks, touches,
 * permission results and activity results. They assert on views, preferences, notifications and
 * rendered bitmaps. find walks a view tree to reach controls inside dialogs that have no ids.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import static com.lorrazo.android.shuchusen.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorrazo.android.shuchusen.model.effect.ClipBitmapEffect;
import com.lorrazo.android.shuchusen.model.effect.TriangleEffect;

import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

/**
 * NATIVE mode makes Canvas drawing produce real pixels, which greenish and getPixel depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest
{

  @Test
  public void launcherShowsTheMainScreen() {
    // launch starts with ACTION_MAIN and no picture.
    MainActivity_ activity = launch();

    assertEquals("Shuchusen", activity.getSupportActionBar().getTitle().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.label_caption).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_gallery).getVisibility());
    // assertNotEquals lets the save button be either INVISIBLE or GONE before a picture loads.
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_save).getVisibility());
    assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings));
    // the resident notification is on by default and opens the main screen
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the intent wrapped by the first posted notification's PendingIntent.
    Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    assertTrue(open.getBooleanExtra(NotificationHelper.EXTRA_LAUNCH_FROM_NOTIFICATION, false));

    // the hint about the notification shows once, after the screen settles
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(activity.getString(R.string.explain_for_launching_from_notification), ShadowToast.getTextOfLatestToast());
    assertTrue(new AppStatePrefs(activity).hasExplainedNotificationResident().get());
  }

  @Test
  public void aPictureFromAnotherAppLoads() throws Exception {
    Uri picture = picture();
    // ACTION_SEND with EXTRA_STREAM is how another app hands over a picture; start waits for the
    // load.
    MainActivity_ activity = start(new Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, picture)).get();

    assertNotNull(activity.imageView.getDrawable());
    snackbar(activity, R.string.tap_image);
    assertEquals(View.GONE, activity.findViewById(R.id.label_caption).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.fab_gallery).getVisibility());

    // A missing file and a text file opened as an image must give different errors: not found
    // versus can't load.
    MainActivity_ missing = view(Uri.fromFile(new File("/nonexistent/picture.png")));
    snackbar(missing, R.string.err_file_not_found);
    File text = File.createTempFile("notes", ".txt");
    MainActivity_ unreadable = start(new Intent(Intent.ACTION_EDIT, Uri.fromFile(text))).get();
    snackbar(unreadable, R.string.err_cant_load);
  }

  @Test
  public void aTapDrawsTheLinesInTheChosenColour() throws Exception {
    MainActivity_ activity = view(picture());
    View image = activity.imageView;
    // The plain gray picture has no pixel where green beats red by more than 60, so any count
    // later comes from lines.
    assertEquals(0, greenish(draw(image)));

    activity.findViewById(R.id.fab_color).performClick();
    // The colour grid lives in the framework FragmentManager, not the support one, so its pending
    // transactions are flushed there before the lookup by tag.
    activity.getFragmentManager().executePendingTransactions();
    ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("colorPicker");
    // swatches come in palette order: black, white, red, green, ...
    find(picker.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class, new ArrayList<>()).get(3).performClick();
    assertEquals(Color.GREEN, activity.color);

    // A down and up at one point put the lines' centre at (100,120).
    touch(image, MotionEvent.ACTION_DOWN, 100, 120);
    touch(image, MotionEvent.ACTION_UP, 100, 120);
    Bitmap lines = draw(image);
    // A threshold of 500 keeps a few stray edge pixels from passing as drawn lines.
    assertTrue(greenish(lines) > 500);
    // The centre pixel keeps the picture's gray, so the lines leave the middle clear.
    assertEquals(Screens.GRAY, lines.getPixel(100, 120));
  }

  @Test
  public void theGalleryButtonAsksForReadingThenPicks() throws Exception {
    MainActivity_ activity = launch();
    activity.findViewById(R.id.fab_gallery).performClick();
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    String[] read = { Manifest.permission.READ_EXTERNAL_STORAGE };
    // Called directly with request code 1, the reading request; a denial shows the cancellation
    // snackbar.
    activity.onRequestPermissionsResult(1, read, new int[]{ PackageManager.PERMISSION_DENIED });
    snackbar(activity, R.string.warn_image_loading_has_been_cancelled);

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
    activity.onRequestPermissionsResult(1, read, new int[]{ PackageManager.PERMISSION_GRANTED });
    // After a grant, the document picker starts with request code 2.
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
    assertEquals(2, pick.requestCode);

    // Feeding the picked picture back loads it once settle lets the decode finish.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
    settle();
    assertNotNull(activity.imageView.getDrawable());
  }

  @Test
  public void aLongPressTakesAPhotoIntoANewEntry() throws Exception {
    // Writing is granted first, so the long press opens the camera without a permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MainActivity_ activity = launch();
    // picture() returns a file URI, so its path names the PNG that stands for the captured photo.
    File photo = new File(picture().getPath());

    activity.findViewById(R.id.fab_gallery).performLongClick();
    ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // Request code 3 is the camera; its output target is an entry the activity inserted
    // beforehand, checked through the resolver's first recorded insert.
    assertEquals(3, camera.requestCode);
    Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
        .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
    // No camera runs, so the test supplies the target's contents as if a photo had been written
    // there.
    shadowOf(activity.getContentResolver()).registerInputStream(target, new FileInputStream(photo));
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    settle();
    assertNotNull(activity.imageView.getDrawable());

    // a cancelled photo leaves no entry behind
    activity.findViewById(R.id.fab_gallery).performLongClick();
    camera = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
    // On cancel the entry inserted for the photo must be deleted.
    assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris()
        .contains(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
  }

  @Test
  public void slidersAndRefreshChangeTheLinesAndDropTheOutput() throws Exception {
    MainActivity_ activity = view(picture());
    // Set directly to skip the picker dialog.
    activity.color = Color.GREEN;
    touch(activity.imageView, MotionEvent.ACTION_DOWN, 100, 120);
    activity.outputUri = Uri.parse("content://saved/1");
    Bitmap before = draw(activity.imageView);
    ((SeekBar) activity.findViewById(R.id.seek_length)).setProgress(100);
    assertNull(activity.outputUri);
    assertFalse(before.sameAs(draw(activity.imageView)));

    before = draw(activity.imageView);
    // Refresh also changes the drawing, with no setting touched.
    activity.findViewById(R.id.fab_refresh).performClick();
    assertFalse(before.sameAs(draw(activity.imageView)));

    ((SeekBar) activity.findViewById(R.id.seek_alpha)).setProgress(0);
    assertEquals(0, greenish(draw(activity.imageView)));
  }

  @Test
  public void theRectangleStaysClearWhileTheRestIsTinted() throws Exception {
    MainActivity_ activity = view(picture());
    // fab_kind switches to ClipBitmapEffect and hides the lines' state panel with INVISIBLE.
    activity.findViewById(R.id.fab_kind).performClick();
    settle();
    assertTrue(activity.imageView.getDrawer() instanceof ClipBitmapEffect);
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.state_container).getVisibility());

    // A drag from (60,120) to (160,220) sets the rectangle; (110,170) lies inside it and (250,170)
    // outside.
    touch(activity.imageView, MotionEvent.ACTION_DOWN, 60, 120);
    touch(activity.imageView, MotionEvent.ACTION_MOVE, 160, 220);
    touch(activity.imageView, MotionEvent.ACTION_UP, 160, 220);
    Bitmap shown = draw(activity.imageView);
    assertEquals(Screens.GRAY, shown.getPixel(110, 170));
    int tinted = shown.getPixel(250, 170);
    // Outside, red rises above 0x90 from the gray's 0x80, so the tint adds red; the hex value is
    // the failure message.
    assertTrue(Integer.toHexString(tinted), Color.red(tinted) > 0x90);
  }

  @Test
  public void aMadeColourJoinsTheRecentColours() {
    MainActivity_ activity = launch();
    // The long press opens a support DialogFragment whose first three SeekBars set red, green and
    // blue, as the rgb(10,200,30) check shows.
    activity.findViewById(R.id.fab_color).performLongClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    List<View> bars = find(picker.getDialog().getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
    ((SeekBar) bars.get(0)).setProgress(10);
    ((SeekBar) bars.get(1)).setProgress(200);
    ((SeekBar) bars.get(2)).setProgress(30);
    ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Color.rgb(10, 200, 30), activity.color);
    // The colour is stored as its int inside a JSON string, so a substring check finds it.
    assertTrue(new AppStatePrefs(activity).makedColorsJson().get().contains(String.valueOf(Color.rgb(10, 200, 30))));
    // A new activity reads the stored colours, and its grid must then hold seven swatches.
    MainActivity_ next = launch();
    next.findViewById(R.id.fab_color).performClick();
    next.getFragmentManager().executePendingTransactions();
    android.app.DialogFragment grid = (android.app.DialogFragment) next.getFragmentManager().findFragmentByTag("colorPicker");
    assertEquals(7, find(grid.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class, new ArrayList<>()).size());
  }

  @Test
  public void thePanelButtonShowsAndHidesTheControls() {
    MainActivity_ activity = launch();
    View panel = activity.findViewById(R.id.controller_container);
    // Each click toggles: shrinkIcon shows while the panel is GONE, expandIcon while it is
    // VISIBLE.
    activity.findViewById(R.id.fab_shrink).performClick();
    assertEquals(View.GONE, panel.getVisibility());
    assertSame(activity.shrinkIcon, activity.toggleFab.getDrawable());
    activity.findViewById(R.id.fab_shrink).performClick();
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertSame(activity.expandIcon, activity.toggleFab.getDrawable());
  }

  @Test
  public void theStateComesBackAfterRecreation() throws Exception {
    Uri picture = picture();
    // Holding the controller lets the test recreate the same activity.
    ActivityController<MainActivity_> controller = start(new Intent(Intent.ACTION_VIEW, picture));
    controller.get().color = Color.GREEN;
    touch(controller.get().imageView, MotionEvent.ACTION_DOWN, 100, 120);
    TriangleEffect lines = (TriangleEffect) controller.get().imageView.getDrawer();
    // A new random seed proves, after recreation, that the seed was restored rather than reset.
    lines.randomize();
    int seed = lines.getSeed();

    // recreate runs the save and restore of instance state; settle lets the picture reload.
    controller.recreate();
    settle();
    MainActivity_ activity = controller.get();
    lines = (TriangleEffect) activity.imageView.getDrawer();
    // A delta of 0 demands the exact x.
    assertEquals(100, lines.getCenter().x, 0);
    assertEquals(seed, lines.getSeed());
    assertEquals(Color.GREEN, activity.color);
    assertEquals(picture, activity.inputUri);
    assertNotNull(activity.imageView.getDrawable());

    activity.findViewById(R.id.fab_kind).performClick();
    settle();
    // No move event here: the rectangle's end still has to land at 160 after another recreation.
    touch(activity.imageView, MotionEvent.ACTION_DOWN, 60, 120);
    touch(activity.imageView, MotionEvent.ACTION_UP, 160, 220);
    controller.recreate();
    settle();
    ClipBitmapEffect rect = (ClipBitmapEffect) controller.get().imageView.getDrawer();
    assertEquals(160, rect.getEnd().x, 0);
  }

  /**
   * Depth-first search that adds every view of the type in tree order; a matching view's children
   * are not searched. It fills and returns the list passed in, so callers pass a new one.
   */
  static List<View> find(View view, Class<?> type, List<View> found) {
    if (type.isInstance(view)) {
      found.add(view);
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        find(group.getChildAt(i), type, found);
      }
    }
    return found;
  }
}
