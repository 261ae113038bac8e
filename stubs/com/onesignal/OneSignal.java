// Stand-in for the push service SDK: init only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal
{

  public enum OSInFocusDisplayOption { Notification }

  private OneSignal() {}

  /**
   * The context is ignored, and the builder's settings reach nothing but the log line in init.
   */
  public static Builder startInit(Context context) {
    return new Builder();
  }

  public static class Builder
  {

    private OSInFocusDisplayOption displayOption;
    private boolean unsubscribeWhenDisabled;

    private Builder() {}

    public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
      this.displayOption = displayOption;
      return this;
    }

    public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
      this.unsubscribeWhenDisabled = unsubscribe;
      return this;
    }

    public void init() {
      Log.d("Push", "init " + displayOption + " " + unsubscribeWhenDisabled);
    }
  }
}
