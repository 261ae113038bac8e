/*
 * Drives the app through Robolectric: the version migration at start, the settings screen and its
 * effect on the main picture, the resident notification after boot, and the cross-promotion's
 * store links. Screens supplies the launch, touch, view and draw helpers used throughout.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import static com.lorrazo.android.shuchusen.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.AppStatePrefs;
import com.lorrazo.android.shuchusen.Application_;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.receiver.BootBroadcastReceiver_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest
{

  private final Application_ app = (Application_) RuntimeEnvironment.getApplication();
  private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void theStartMigratesFromTheStoredVersion() {
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app, BootBroadcastReceiver_.class)));
    for (int version : new int[]{ 0, 5, 17, 34 }) {
      AppStatePrefs state = new AppStatePrefs(app);
      AppSettingPrefs settings = new AppSettingPrefs(app);
      // Each round clears both files, sets the stored version with a tree URI in the state file,
      // and then reruns the start.
      state.getSharedPreferences().edit().clear().putInt("previousAppVersion", version).putString("treeUri", "content://tree").commit();
      settings.getSharedPreferences().edit().clear().commit();
      app.onCreate();

      // From any stored version, the version becomes 34. The review flag ends false only from 5,
      // and from 5 or 17 the tree URI moves to the settings file.
      assertEquals(34, (int) state.previousAppVersion().get());
      assertEquals(version != 5, state.isReviewAskable().get());
      boolean moved = version == 5 || version == 17;
      assertEquals(!moved, state.treeUri().exists());
      assertEquals(moved ? "content://tree" : "", settings.treeUri().get());
    }
  }

  @Test
  public void settingsAreStoredAndTakeEffect() throws Exception {
    MainActivity_ main = view(picture());
    // The press places the effect, so the drawing below has lines to compare against.
    touch(main.imageView, MotionEvent.ACTION_DOWN, 100, 120);
    Bitmap sharp = draw(main.imageView);
    shadowOf(main).clickMenuItem(R.id.menu_settings);
    Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(SettingsActivity_.class.getName(), open.getComponent().getClassName());

    SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, open).setup().get();
    // Runs pending main-thread work so the fragment transaction is committed before the lookup.
    shadowOf(Looper.getMainLooper()).idle();
    PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    ListView list = fragment.getView().findViewById(android.R.id.list);
    // The first two rows turn the blur border on and the resident notification off; the latter
    // cancels the posted notification through NotificationHelper.
    list.performItemClick(null, 0, 0);
    list.performItemClick(null, 1, 1);
    assertTrue(new AppSettingPrefs(app).blurBorder().get());
    assertFalse(new AppSettingPrefs(app).isNotificationResidentEnabled().get());
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    settings.finish();
    // The OK result comes from onCreate, even though the screen is left by finish.
    assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

    shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
    // Feeding the result back must change the drawing, which shows the main screen reloaded the
    // border setting.
    assertFalse(sharp.sameAs(draw(main.imageView)));
  }

  @Test
  public void theResidentNotificationFollowsTheSettingAfterBoot() {
    // The boot broadcast reads the stored setting, and off leaves no notification.
    new AppSettingPrefs(app).getSharedPreferences().edit().putBoolean("isNotificationResidentEnabled", false).commit();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());

    new AppSettingPrefs(app).getSharedPreferences().edit().putBoolean("isNotificationResidentEnabled", true).commit();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    // The notification's pending intent is unwrapped so the test can start the screen it targets.
    Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

    start(open);
    // The launch extra is recognised and logged under ImageEditActivity's tag.
    assertTrue(ShadowLog.getLogsForTag(ImageEditActivity.class.getName()).stream()
        .anyMatch(log -> log.msg.equals("launch from notification")));
  }

  @Test
  public void theCrossPromotionOpensTheAdvertisedApp() {
    MainActivity_ main = launch();
    View promotion = main.findViewById(R.id.ad_myapp_container);
    // shown at the remote default frequency of 30 percent, for the default app
    for (int i = 0; i < 60 && promotion.getVisibility() != View.VISIBLE; i++) {
      // Each round reloads the promotion and advances the clock 2.1 seconds so queued work runs.
      main.loadShapeAd();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
    // The regular calculator is the advertised app by default, and the design one stays hidden.
    assertEquals(View.VISIBLE, main.findViewById(R.id.ic_calculator_regular).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.ic_calculator_design).getVisibility());

    String app = "com.lorrazo.android.calculator.regular";
    // With checkActivities on, a start fails when nothing resolves. Only the web page has a
    // handler, so the click must fall back from the market link.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
    promotion.performClick();
    // The started intent carries the web address, which shows the fallback ran.
    assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

    PackageInfo installed = new PackageInfo();
    installed.packageName = app;
    shadowOf(main.getPackageManager()).installPackage(installed);
    // Once the advertised app is installed, twenty further rounds never show the promotion.
    for (int i = 0; i < 20; i++) {
      main.loadShapeAd();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
      assertEquals(View.GONE, promotion.getVisibility());
    }
  }
}
