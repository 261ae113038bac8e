// Stand-in for the remote config SDK: no server, values are the app's XML defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig
{

  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
  private final Map<String, String> values = new HashMap<>();
  private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

  private FirebaseRemoteConfig() {}

  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    this.settings = settings;
  }

  public void setDefaults(int xmlRes) {
    try {
      // The app never hands in a Context, so use the running Application.
      Context context = (Context) Class.forName("android.app.ActivityThread")
          .getMethod("currentApplication").invoke(null);
      XmlResourceParser p = context.getResources().getXml(xmlRes);
      String key = null;
      for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
        if (ev != XmlPullParser.START_TAG) continue;
        if (p.getName().equals("key")) key = p.nextText();
        else if (p.getName().equals("value") && key != null) values.put(key, p.nextText());
      }
      p.close();
    } catch (Exception e) {
      Log.w("RemoteConfig", "defaults not loaded", e);
    }
  }

  public String getString(String key) {
    String v = values.get(key);
    return v == null ? "" : v;
  }

  public double getDouble(String key) {
    try {
      return Double.parseDouble(getString(key).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public Info getInfo() {
    return new Info(settings);
  }

  /**
   * Completes at once with no network call, unlike the SDK, which fetches values from the server;
   * the cache expiration is ignored.
   */
  public Task<Void> fetch(long cacheExpirationSeconds) {
    return Tasks.forResult(null);
  }

  /**
   * Always false here, so the XML defaults stay in force; the SDK returns true when a fetched set
   * was activated.
   */
  public boolean activateFetched() {
    return false;
  }

  public static class Info
  {

    private final FirebaseRemoteConfigSettings settings;

    private Info(FirebaseRemoteConfigSettings settings) {
      this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
      return settings;
    }
  }
}
