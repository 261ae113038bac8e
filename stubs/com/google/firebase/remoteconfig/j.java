// Stand-in for the remote config SDK: config settings.
package com.google.firebase.remoteconfig;

public final class j
{

  private final boolean developerMode;

  private j(boolean developerMode) {
    this.developerMode = developerMode;
  }

  public boolean c() {
    return developerMode;
  }

  public static class b_2
  {

    private boolean developerMode;

    public b_2() {}

    public b_2 e(boolean developerMode) {
      this.developerMode = developerMode;
      return this;
    }

    public j d() {
      return new j(developerMode);
    }
  }
}
