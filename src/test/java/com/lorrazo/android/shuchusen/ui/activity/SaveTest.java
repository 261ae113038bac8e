/*
 * Tests saving from MainActivity_: to MediaStore by default or into a picked document folder. It
 * also covers the confirmation button that turns from Cancel to OK, sharing, returning a result to
 * an edit caller and the review prompt. Each test has writing granted, loads the gray picture with
 * green lines through withLines, clicks fab_save and advances the main looper, while settle waits
 * for background writing. FolderProvider plays the picked folder, and rows counts entries to show
 * what a save left behind.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import static com.lorrazo.android.shuchusen.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest
{

  @Before
  public void grantWriting() {
    // Runs before each test so saves don't first ask for permission, unless a test denies it.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private static int rows(Uri entry) {
    // Counts rows for one entry or a whole collection; try-with-resources closes the cursor.
    try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(entry, null, null, null, null)) {
      return cursor.getCount();
    }
  }

  private static MainActivity_ withLines(String action) throws Exception {
    MainActivity_ activity = start(new Intent(action, picture())).get();
    activity.color = Color.GREEN;
    // One down event sets the lines' centre; green makes them countable by greenish.
    touch(activity.imageView, MotionEvent.ACTION_DOWN, 100, 120);
    return activity;
  }

  private static Button button(MainActivity_ activity) {
    // Null once the confirmation bar is gone.
    return activity.findViewById(R.id.button_ok);
  }

  private static void saveAndConfirm(MainActivity_ activity) {
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    // 4.1 seconds passes the point where the button turns from Cancel to OK, so this click
    // confirms rather than cancels.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    button(activity).performClick();
    settle();
  }

  @Test
  public void aSaveWritesThePictureWithItsLinesAndOffersSharing() throws Exception {
    MainActivity_ activity = withLines(Intent.ACTION_VIEW);
    activity.findViewById(R.id.fab_save).performClick();
    // A second click during the save must not add a second entry, hence the count of 1.
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    assertEquals(activity.getString(android.R.string.cancel), button(activity).getText().toString());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    assertEquals(activity.getString(android.R.string.ok), button(activity).getText().toString());
    snackbar(activity, R.string.saved);
    button(activity).performClick();
    settle();
    assertNull(button(activity));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_share).getVisibility());
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_done).getVisibility());
    assertTrue(new AppStatePrefs(activity).firstSaveDate().exists());

    Bitmap written;
    try (InputStream in = activity.getContentResolver().openInputStream(activity.outputUri)) {
      written = BitmapFactory.decodeStream(in);
    }
    // The file keeps the picture's 300 by 200 ratio of 1.5 within 0.02, so it holds the picture,
    // not the view.
    assertEquals(3 / 2.0, written.getWidth() / (double) written.getHeight(), 0.02);
    assertTrue(greenish(written) > 100);
  }

  @Test
  public void cancellingOrFailingLeavesNothingBehind() throws Exception {
    MainActivity_ activity = withLines(Intent.ACTION_VIEW);
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    // pendingUri is the entry written before confirming; Cancel removes it, so its query then
    // finds no rows.
    Uri entry = activity.pendingUri;
    assertEquals(1, rows(entry));
    button(activity).performClick();
    settle();
    assertEquals(0, rows(entry));
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_share).getVisibility());

    File folder = FolderProvider.install();
    FolderProvider.failWrites = true;
    // Storing TREE as the chosen folder routes the next save through FolderProvider, whose
    // failWrites makes opening fail.
    new AppSettingPrefs(activity).edit().treeUri().put(FolderProvider.TREE.toString()).apply();
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    snackbar(activity, R.string.err_cant_save);
    // The document created before the failed write must not remain.
    assertEquals(0, folder.list().length);
    button(activity).performClick();
    // Nine seconds later nothing is left scheduled, so cancelling also stops the pending timer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test
  public void aPickedFolderTakesThisAndLaterSaves() throws Exception {
    File folder = FolderProvider.install();
    MainActivity_ activity = withLines(Intent.ACTION_VIEW);
    // neither writing denied nor a missing picker leaves the button dead
    shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    activity.findViewById(R.id.fab_save).performClick();
    // Drains the permission request so the later lookup sees only the picker; null arrays with
    // code 2 must not throw.
    shadowOf(activity).getNextStartedActivity();
    activity.onRequestPermissionsResult(2, null, null);
    // the remembered folder is gone
    new AppSettingPrefs(activity).edit().treeUri()
        .put(DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "gone").toString()).apply();
    // With activity checks on, the picker can't resolve and the click must survive; with checks
    // off it starts with request code 4.
    shadowOf(activity.getApplication()).checkActivities(true);
    activity.findViewById(R.id.fab_save).performClick();
    shadowOf(activity.getApplication()).checkActivities(false);
    activity.findViewById(R.id.fab_save).performClick();
    org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
    assertEquals(4, request.requestCode);

    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(FolderProvider.TREE));
    settle();
    // startsWith allows the stored string to extend TREE; the held-back save lands in the folder
    // as one decodable image.
    assertTrue(new AppSettingPrefs(activity).treeUri().get().startsWith(FolderProvider.TREE.toString()));
    assertEquals(1, folder.list().length);
    assertNotNull(BitmapFactory.decodeFile(folder.listFiles()[0].getPath()));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    button(activity).performClick();
    Thread.sleep(5);
    // Drains whatever the confirmation started, so the null check below sees only the second save.
    shadowOf(activity).getNextStartedActivity();
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    // The second save reuses the stored folder without asking again and adds a second file.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(2, folder.list().length);
  }

  @Test
  public void shareSendsTheSavedPictureOrFallsBackToItsFile() throws Exception {
    MainActivity_ activity = withLines(Intent.ACTION_VIEW);
    saveAndConfirm(activity);
    activity.findViewById(R.id.fab_share).performClick();
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(activity.outputUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

    // when sending can't start: the entry's file through the FileProvider, or a message
    activity.shareFallback(share);
    settle();
    Uri file = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(activity.getPackageName() + ".fileprovider", file.getAuthority());
    // A URI the fallback can't map to a file ends in the can't-share snackbar.
    activity.outputUri = Uri.parse("content://elsewhere/1");
    activity.shareFallback(share);
    settle();
    snackbar(activity, R.string.err_cant_share);
  }

  @Test
  public void anEditCallerGetsThePictureBack() throws Exception {
    MainActivity_ activity = withLines(Intent.ACTION_EDIT);
    saveAndConfirm(activity);
    // fab_done finishes with RESULT_OK and the output URI both as data and as EXTRA_STREAM.
    activity.findViewById(R.id.fab_done).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(activity.outputUri, shadowOf(activity).getResultIntent().getData());
    assertEquals(activity.outputUri, shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void afterASaveTheReviewIsAskedUntilAnswered() throws Exception {
    MainActivity_ activity = withLines(Intent.ACTION_VIEW);
    activity.findViewById(R.id.fab_save).performClick();
    settle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    // After a save and the delay, the latest dialog is the review prompt; accepting opens the
    // store page for the package and turns isReviewAskable off.
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=" + activity.getPackageName(),
        shadowOf(activity).getNextStartedActivity().getDataString());
    assertFalse(new AppStatePrefs(activity).isReviewAskable().get());

    // Reset so only a new dialog would show; the click clears the earlier bar, then a full second
    // save must not ask again.
    ShadowDialog.reset();
    button(activity).performClick();
    saveAndConfirm(activity);
    assertNull(ShadowDialog.getLatestDialog());
  }
}
