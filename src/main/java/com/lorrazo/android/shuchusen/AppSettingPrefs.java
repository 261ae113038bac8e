package com.lorrazo.android.shuchusen;

import android.content.Context;
import android.content.SharedPreferences;

import i.a.a.d.d_2;
import i.a.a.d.e_2;
import i.a.a.d.k;
import i.a.a.d.l;
import i.a.a.d.m;

public final class AppSettingPrefs
  extends k
{

  /**
   * Used only to read the resource default for isNotificationResidentEnabled.
   */
  private Context context;

  public AppSettingPrefs(Context context) {
    super(context.getSharedPreferences("AppSetting", 0));
    this.context = context;
  }

  public AppSettingEditor edit() {
    return new AppSettingEditor(b());
  }

  /**
   * Same key name as in AppStatePrefs; the version migration copies the value from there to here.
   */
  public m treeUri() {
    return e("treeUri", "");
  }

  public d_2 blurBorder() {
    return a("blurBorder", false);
  }

  /**
   * The default comes from a boolean resource rather than a constant.
   */
  public d_2 isNotificationResidentEnabled() {
    return a("isNotificationResidentEnabled",
        context.getResources().getBoolean(R.bool.default_notification_resident_enabled));
  }

  public static final class AppSettingEditor
    extends e_2<AppSettingEditor>
  {

    AppSettingEditor(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public l<AppSettingEditor> treeUri() {
      return g("treeUri");
    }

  }

}
