// Stand-in for the crash kit starter: only logs.
package e.a.a.a;

import android.content.Context;
import android.util.Log;
import com.crashlytics.android.Crashlytics;

public final class c_2
{

  private c_2() {}

  public static void x(Context context, Crashlytics kit) {
    Log.i("Fabric", "kit started: " + kit);
  }
}
