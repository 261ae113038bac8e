/*
 * At start, sets up analytics, crash reporting, push notifications and ads, enables the boot
 * receiver, and then compares the stored app version with the built-in one. When the two differ,
 * onVersionChanged runs the migrations for the old version and then records the new one. appState
 * and appSetting must be assigned by the subclass before onCreate, because every step here that
 * touches preferences reads them.
 */
package com.lorrazo.android.shuchusen;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.lorrazo.android.shuchusen.receiver.BootBroadcastReceiver_;

import io.fabric.sdk.android.Fabric;

public class BaseApplication
  extends MultiDexApplication
{

  private static final String TAG = BaseApplication.class.getName();
  FirebaseAnalytics firebaseAnalytics;

  AppStatePrefs appState;

  AppSettingPrefs appSetting;

  /**
   * versionCode is the previously stored version, and 0 means nothing was stored. The checks add
   * up: coming from 5, both blocks run; from 17, only the treeUri move runs; from 18 through 33,
   * nothing runs.
   */
  private void applyVersionMigrations(int versionCode) {
    if (versionCode == 0) {
      return;
    }

    if (versionCode <= 7) {
      appState.edit().isReviewAskable().put(false).apply();
    }

    // treeUri moved from the app state to the app settings
    if (versionCode <= 17) {
      if (appState.treeUri().exists()) {
        appSetting.edit().treeUri().put(appState.treeUri().get()).apply();
        appState.treeUri().remove();
      }
    }
  }

  private void enableBootReceiver() {
    // Runs on every start; DONT_KILL_APP keeps the running process alive while the setting
    // changes.
    ComponentName bootReceiver = new ComponentName(getApplicationContext(), BootBroadcastReceiver_.class);
    getPackageManager().setComponentEnabledSetting(
        bootReceiver, 
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
        PackageManager.DONT_KILL_APP);
  }

  private void initAds() {
    MobileAds.initialize(this);
  }

  private void onVersionChanged(int from, int to) {
    Log.d(TAG, "version from: " + from);
    Log.d(TAG, "version to: " + to);
    // Migrations run before the new version is saved; if the order were reversed, an interrupted
    // start would leave them unapplied for good.
    applyVersionMigrations(from);
    appState.edit().previousAppVersion().put(to).apply();
  }

  private void initCrashReporting() {
    Fabric.with(this, new Crashlytics());
  }

  private void initFirebase() {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
  }

  private void initNotifications() {
    OneSignal.startInit(this)
        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
        .unsubscribeWhenNotificationsAreDisabled(true)
        .init();
  }

  /**
   * Works only after onCreate has set firebaseAnalytics. Every event carries a count of 1.
   */
  public void logEvent(String event) {
    Bundle bundle = new Bundle();
    bundle.putInt("count", 1);
    firebaseAnalytics.logEvent(event, bundle);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initFirebase();
    initCrashReporting();
    initNotifications();
    initAds();
    enableBootReceiver();

    int previousVersion = appState.previousAppVersion().get();
    // Any difference triggers onVersionChanged, including a downgrade where the stored number is
    // higher.
    int currentVersion = 34;
    if (previousVersion != currentVersion) {
      onVersionChanged(previousVersion, currentVersion);
    }
  }

}
