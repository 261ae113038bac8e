// Stand-in for the crash reporting kit: messages only go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{

  public Crashlytics() {}

  public static void log(String message) {
    Log.i("Crashlytics", message);
  }

  public static void logException(Throwable throwable) {
    Log.e("Crashlytics", "exception", throwable);
  }
}
