// Stand-in for Umeng's common SDK: init keeps the app context and starts the remote-config fetch.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.cconfig.UMRemoteConfig;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.i("Umeng", "init appKey=" + appKey + " channel=" + channel);
        }
        UMRemoteConfig.getInstance().fetch(context.getApplicationContext());
    }
}
