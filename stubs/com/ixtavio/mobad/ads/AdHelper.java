// Stand-in for the ad SDK's helpers (com.ixtavio.mobad.ads): the channel, report params, main-thread posting.
package com.ixtavio.mobad.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AdHelper {
    public static final int CHANNEL = 4112;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Map<String, String> getExtraParams(AdParams params) {
        return new HashMap<>(params.extras);
    }

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }
}
