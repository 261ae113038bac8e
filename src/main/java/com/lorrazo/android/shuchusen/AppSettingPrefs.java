/*
 * Wraps the private SharedPreferences file "AppSetting" in typed fields with defaults. Reads go
 * through the getter methods and writes go through edit(), whose editor exposes only treeUri.
 * BaseApplication writes treeUri here while migrating, and TriangleEffect reads blurBorder to
 * choose its triangle drawable.
 */
package com.lorrazo.android.shuchusen;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppSettingPrefs
  extends SharedPreferencesHelper
{

  /**
   * Kept so that isNotificationResidentEnabled can look up its default in the app resources.
   */
  private Context context;

  public AppSettingPrefs(Context context) {
    super(context.getSharedPreferences("AppSetting", 0));
    this.context = context;
  }

  public AppSettingEditor edit() {
    return new AppSettingEditor(getSharedPreferences());
  }

  public StringPrefField treeUri() {
    return stringField("treeUri", "");
  }

  public BooleanPrefField blurBorder() {
    return booleanField("blurBorder", false);
  }

  /**
   * The default comes from a boolean resource, so it can differ between resource configurations;
   * once a value has been stored, that value is returned instead.
   */
  public BooleanPrefField isNotificationResidentEnabled() {
    return booleanField("isNotificationResidentEnabled",
        context.getResources().getBoolean(R.bool.default_notification_resident_enabled));
  }

  public static final class AppSettingEditor
    extends EditorHelper<AppSettingEditor>
  {

    AppSettingEditor(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<AppSettingEditor> treeUri() {
      return stringField("treeUri");
    }

  }

}
