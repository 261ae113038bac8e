// Stand-in for the ads SDK: a plain gray bar saying "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{

  public AdView(Context context) {
    this(context, null);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(0xFF9E9E9E);
    setTextColor(0xFF212121);
    setGravity(Gravity.CENTER);
    setText("Ad");
  }

  /**
   * Only logs here; the SDK would request an ad and show it in the view.
   */
  public void loadAd(AdRequest request) {
    Log.d("Ads", "loadAd");
  }
}
