package com.lorrazo.android.shuchusen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

/**
 * Subclasses must set both fields before onReceive runs. The receiver copies the
 * notification-resident setting into notificationHelper.
 */
public class SettingsAwareReceiver extends BroadcastReceiver {

  AppSettingPrefs appSetting;
  NotificationHelper notificationHelper;

  @Override
  public void onReceive(Context context, Intent intent) {
    notificationHelper.update(appSetting.isNotificationResidentEnabled().get());
  }
}
