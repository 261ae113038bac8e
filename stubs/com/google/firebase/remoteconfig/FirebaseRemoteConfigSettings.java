// Stand-in for the remote config SDK: config settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings
{

  private final boolean developerMode;

  private FirebaseRemoteConfigSettings(boolean developerMode) {
    this.developerMode = developerMode;
  }

  public boolean isDeveloperModeEnabled() {
    return developerMode;
  }

  public static class Builder
  {

    private boolean developerMode;

    public Builder() {}

    public Builder setDeveloperModeEnabled(boolean developerMode) {
      this.developerMode = developerMode;
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings(developerMode);
    }
  }
}
