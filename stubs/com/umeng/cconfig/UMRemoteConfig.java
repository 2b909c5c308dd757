// Stand-in for Umeng remote config: values are the defaults read from the app's XML (<entry><key/><value/></entry>);
// there is no config server, so a fetch brings no new values, and activating it applies none.
package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class UMRemoteConfig {
    private static final UMRemoteConfig instance = new UMRemoteConfig();
    private final Map<String, String> values = new HashMap<>();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;
    private int defaults;

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int xml) {
        defaults = xml;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }

    public void activeFetchConfig() {
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    /** Called by UMConfigure.init: reads the defaults, then reports the (empty) fetch. */
    public void fetch(Context context) {
        if (defaults != 0) {
            synchronized (this) {
                try (XmlResourceParser xml = context.getResources().getXml(defaults)) {
                    String tag = null, key = null;
                    for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                        if (e == XmlPullParser.START_TAG) {
                            tag = xml.getName();
                        } else if (e == XmlPullParser.TEXT && "key".equals(tag)) {
                            key = xml.getText();
                        } else if (e == XmlPullParser.TEXT && "value".equals(tag)) {
                            values.put(key, xml.getText());
                        }
                    }
                } catch (Exception e) {
                    Log.w("Umeng", "bad defaults xml", e);
                }
            }
        }
        Log.i("Umeng", "remote config " + values);
        if (settings.autoUpdate) {
            activeFetchConfig();
        } else if (listener != null) {
            listener.onFetchComplete();
        }
    }
}
