// Stand-in for the ads SDK: no ads are served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds
{

  private MobileAds() {}

  public static void initialize(Context context) {
    Log.d("Ads", "initialize");
  }
}
