// Stand-in for the store's ad API entry point: init answers success, exit is logged (tag "MobAd"); loadFailed is the
// ad stand-ins' shared load check (the device's network state and the pos id).
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.mobad.api.listener.IInitListener;

import java.util.function.BiConsumer;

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

    /** With no network (code 1004) or an empty pos id (code 1005), answers onAdFailed on the main thread: true; else false. */
    public static boolean loadFailed(Context context, String posId, BiConsumer<Integer, String> onAdFailed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int code = network == null || !network.isConnected() ? 1004 : posId == null || posId.isEmpty() ? 1005 : 0;
        if (code != 0) {
            String msg = code == 1004 ? "network unavailable" : "pos id empty";
            Log.i("MobAd", "load failed: " + msg);
            new Handler(Looper.getMainLooper()).post(() -> onAdFailed.accept(code, msg));
        }
        return code != 0;
    }
}
