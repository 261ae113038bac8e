// Stand-in for the crash kit starter: only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import com.crashlytics.android.Crashlytics;

public final class Fabric
{

  private Fabric() {}

  public static void with(Context context, Crashlytics kit) {
    Log.i("Fabric", "kit started: " + kit);
  }
}
