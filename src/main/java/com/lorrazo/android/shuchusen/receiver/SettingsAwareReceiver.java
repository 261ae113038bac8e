package com.lorrazo.android.shuchusen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

/**
 * Subclasses must set both fields before onReceive runs. The receiver copies the
 * notification-resident setting into prefsWriter.
 */
public class SettingsAwareReceiver extends BroadcastReceiver {

  AppSettingPrefs appComponents;
  NotificationHelper prefsWriter;

  @Override
  public void onReceive(Context context, Intent intent) {
    prefsWriter.update(appComponents.isNotificationResidentEnabled().get().booleanValue());
  }
}
