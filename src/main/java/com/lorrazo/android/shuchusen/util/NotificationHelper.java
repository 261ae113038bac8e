/*
 * Posts or removes a single ongoing notification under a fixed ID. The notification opens
 * MainActivity_ with an extra marking that launch.
 */
package com.lorrazo.android.shuchusen.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.ui.activity.MainActivity_;

/**
 * The resident notification that starts the app.
 */
public class NotificationHelper
{

  public static final String EXTRA_LAUNCH_FROM_NOTIFICATION = "launch_from_notification";
  private static final String CHANNEL_ID = "resident";
  private static final int NOTIFICATION_ID = 1;

  private final Context context;

  public NotificationHelper(Context context) {
    // The application context keeps the helper from holding on to an activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Posts the ongoing notification when resident, removes it otherwise.
   */
  public void update(boolean resident) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (!resident) {
      manager.cancel(NOTIFICATION_ID);
      return;
    }

    // From Android O a channel is required, and creating it again with the same ID only refreshes
    // its name. Low importance posts it without sound.
    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
      manager.createNotificationChannel(new NotificationChannel(
          CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
    Intent intent = new Intent(context, MainActivity_.class)
        .putExtra(EXTRA_LAUNCH_FROM_NOTIFICATION, true);
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent, and FLAG_IMMUTABLE
    // stops others from altering it.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // The fixed ID makes each update replace the previous notification rather than add another.
    // Ongoing keeps it from being swiped away.
    manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_shuchusen)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(R.string.notification_text))
        .setContentIntent(contentIntent)
        .setOngoing(true)
        .build());
  }
}
