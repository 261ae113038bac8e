package com.lorrazo.android.shuchusen;

import android.content.Context;
import android.content.SharedPreferences;

import i.a.a.d.c_2;
import i.a.a.d.d_2;
import i.a.a.d.e_2;
import i.a.a.d.f_2;
import i.a.a.d.g_2;
import i.a.a.d.h_2;
import i.a.a.d.i_2;
import i.a.a.d.k;
import i.a.a.d.l;
import i.a.a.d.m;

public final class AppStatePrefs
  extends k
{

  public AppStatePrefs(Context context) {
    super(context.getSharedPreferences("AppState", 0));
  }

  public AppStateEditor edit() {
    return new AppStateEditor(b());
  }

  /**
   * Default 0 means no version was ever recorded, and then applyVersionMigrations does nothing.
   */
  public g_2 previousAppVersion() {
    return c("previousAppVersion", 0);
  }

  /**
   * Defaults to true for new installs; installs upgrading from version 7 or lower get false
   * through the migration.
   */
  public d_2 isReviewAskable() {
    return a("isReviewAskable", true);
  }

  public d_2 hasExplainedNotificationResident() {
    return a("hasExplainedNotificationResident", false);
  }

  /**
   * Still read for versions up to 17, when the value is moved into AppSettingPrefs and removed
   * here.
   */
  public m treeUri() {
    return e("treeUri", "");
  }

  public m makedColorsJson() {
    return e("makedColorsJson", "");
  }

  public i_2 firstSaveDate() {
    return d("firstSaveDate", 0L);
  }

  public static final class AppStateEditor
    extends e_2<AppStateEditor>
  {

    AppStateEditor(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public h_2<AppStateEditor> firstSaveDate() {
      return f("firstSaveDate");
    }

    public c_2<AppStateEditor> hasExplainedNotificationResident() {
      return b("hasExplainedNotificationResident");
    }

    public c_2<AppStateEditor> isReviewAskable() {
      return b("isReviewAskable");
    }

    public l<AppStateEditor> makedColorsJson() {
      return g("makedColorsJson");
    }

    public f_2<AppStateEditor> previousAppVersion() {
      return e("previousAppVersion");
    }

  }

}
