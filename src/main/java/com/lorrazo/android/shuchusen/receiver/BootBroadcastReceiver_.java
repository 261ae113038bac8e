/*
 * Refreshes the resident notification when a broadcast arrives: it builds the settings and the
 * notification helper from the incoming context, then lets SettingsAwareReceiver apply the stored
 * setting.
 */
package com.lorrazo.android.shuchusen.receiver;

import android.content.Context;
import android.content.Intent;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

public final class BootBroadcastReceiver_ extends SettingsAwareReceiver {
  /**
   * New instances are built on every broadcast.
   */
  private void initialize(Context context) {
    appSetting = new AppSettingPrefs(context);
    notificationHelper = new NotificationHelper(context);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // This must run before super.onReceive, which reads appSetting and notificationHelper.
    initialize(context);
    super.onReceive(context, intent);
  }
}
