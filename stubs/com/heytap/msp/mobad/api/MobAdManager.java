// Stand-in for the store's ad API entry point: init answers success, exit is logged (tag "MobAd").
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.mobad.api.listener.IInitListener;

public final class MobAdManager {
    private static final MobAdManager instance = new MobAdManager();

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        Log.i("MobAd", "init appId=" + appId);
        listener.onSuccess();
    }

    public void exit(Context context) {
        Log.i("MobAd", "exit");
    }
}
