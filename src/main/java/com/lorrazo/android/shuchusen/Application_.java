/*
 * Publishes the application as a static instance and creates both preference helpers before
 * BaseApplication.onCreate, which reads appState during startup.
 */
package com.lorrazo.android.shuchusen;

public final class Application_
  extends BaseApplication
{

  private static BaseApplication instance;

  public static BaseApplication getInstance() {
    return instance;
  }

  private void initPrefs() {
    appState = new AppStatePrefs(this);
    appSetting = new AppSettingPrefs(this);
  }

  @Override
  public void onCreate() {
    instance = this;
    initPrefs();
    super.onCreate();
  }

}
