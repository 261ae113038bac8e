/*
 * Wraps the private SharedPreferences file "AppState" in typed fields with defaults, plus an
 * editor for writing them. It holds app bookkeeping rather than user choices. On each start,
 * BaseApplication reads previousAppVersion, runs migrations from that version and then stores the
 * new one. The treeUri field here is only read and removed during that migration, which is why the
 * editor has no setter for it.
 */
package com.lorrazo.android.shuchusen;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppStatePrefs
  extends SharedPreferencesHelper
{

  public AppStatePrefs(Context context) {
    super(context.getSharedPreferences("AppState", 0));
  }

  public AppStateEditor edit() {
    return new AppStateEditor(getSharedPreferences());
  }

  /**
   * The default 0 means no version was ever stored. BaseApplication treats 0 as a fresh install
   * and skips every migration.
   */
  public IntPrefField previousAppVersion() {
    return intField("previousAppVersion", 0);
  }

  /**
   * Defaults to true, but the migration for previous versions 7 and below stores false.
   */
  public BooleanPrefField isReviewAskable() {
    return booleanField("isReviewAskable", true);
  }

  public BooleanPrefField hasExplainedNotificationResident() {
    return booleanField("hasExplainedNotificationResident", false);
  }

  /**
   * Old location of the tree URI. When it exists, BaseApplication copies its value into
   * AppSettingPrefs.treeUri and then removes it here.
   */
  public StringPrefField treeUri() {
    return stringField("treeUri", "");
  }

  public StringPrefField makedColorsJson() {
    return stringField("makedColorsJson", "");
  }

  public LongPrefField firstSaveDate() {
    return longField("firstSaveDate", 0L);
  }

  public static final class AppStateEditor
    extends EditorHelper<AppStateEditor>
  {

    AppStateEditor(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public LongPrefEditorField<AppStateEditor> firstSaveDate() {
      return longField("firstSaveDate");
    }

    public BooleanPrefEditorField<AppStateEditor> hasExplainedNotificationResident() {
      return booleanField("hasExplainedNotificationResident");
    }

    public BooleanPrefEditorField<AppStateEditor> isReviewAskable() {
      return booleanField("isReviewAskable");
    }

    public StringPrefEditorField<AppStateEditor> makedColorsJson() {
      return stringField("makedColorsJson");
    }

    public IntPrefEditorField<AppStateEditor> previousAppVersion() {
      return intField("previousAppVersion");
    }

  }

}
