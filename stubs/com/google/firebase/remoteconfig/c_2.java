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

public final class c_2
{

  private static final c_2 INSTANCE = new c_2();
  private final Map<String, String> values = new HashMap<>();
  private j settings = new j.b_2().d();

  private c_2() {}

  public static c_2 e() {
    return INSTANCE;
  }

  public void k(j settings) {
    this.settings = settings;
  }

  public void l(int xmlRes) {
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

  public String g(String key) {
    String v = values.get(key);
    return v == null ? "" : v;
  }

  public double c(String key) {
    try {
      return Double.parseDouble(g(key).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public Info d() {
    return new Info(settings);
  }

  public Task<Void> b(long cacheExpirationSeconds) {
    return Tasks.forResult(null);
  }

  public boolean a() {
    return false;
  }

  public static class Info
  {

    private final j settings;

    private Info(j settings) {
      this.settings = settings;
    }

    public j a() {
      return settings;
    }
  }
}
