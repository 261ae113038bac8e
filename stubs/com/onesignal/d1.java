// Stand-in for the push service SDK: init only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class d1
{

  public enum z { Notification }

  private d1() {}

  public static n e1(Context context) {
    return new n();
  }

  public static class n
  {

    private z mode;
    private boolean flag;

    private n() {}

    public n a(z mode) {
      this.mode = mode;
      return this;
    }

    public n c(boolean flag) {
      this.flag = flag;
      return this;
    }

    public void b() {
      Log.d("Push", "init " + mode + " " + flag);
    }
  }
}
