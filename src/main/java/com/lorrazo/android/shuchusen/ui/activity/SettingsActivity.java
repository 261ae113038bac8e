/*
 * Hosts a preference screen that edits the AppSetting preferences file, and passes the
 * resident-notification switch to NotificationHelper as soon as it flips.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorrazo.android.shuchusen.AppSettingPrefs;
import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.util.NotificationHelper;

/**
 * The settings that AppSettingPrefs reads, stored under its keys in the same file. The result is
 * always OK, so the main screen reloads what a setting may have changed.
 */
public class SettingsActivity extends BaseActivity
{

  NotificationHelper notificationHelper;
  AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before anything else, so leaving by back or by finish still reports OK.
    setResult(RESULT_OK);
    // On recreation the fragment manager restores the fragment itself; adding it again would stack
    // a second one.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .replace(R.id.settings_container, new SettingsFragment())
          .commit();
    }
  }

  void initAds() {
    adView.loadAd(new AdRequest.Builder().build());
  }

  public static class SettingsFragment extends PreferenceFragment
      implements SharedPreferences.OnSharedPreferenceChangeListener
  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must precede addPreferencesFromResource, which reads and writes through the named file.
      getPreferenceManager().setSharedPreferencesName("AppSetting");
      addPreferencesFromResource(R.xml.settings);
      getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
      // Unregistered on destroy, matching the registration in onCreate, so a closed screen no
      // longer drives the notification.
      getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
    }

    /**
     * The resident notification follows its setting at once.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      AppSettingPrefs settings = new AppSettingPrefs(getActivity());
      // Other keys are only stored here. The cast needs the fragment hosted by a SettingsActivity
      // whose notificationHelper is set.
      if (settings.isNotificationResidentEnabled().key().equals(key)) {
        ((SettingsActivity) getActivity()).notificationHelper.update(settings.isNotificationResidentEnabled().get());
      }
    }
  }
}
