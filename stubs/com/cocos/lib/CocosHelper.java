// Stand-in for the Cocos engine's helper: the game thread is the main thread here.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public final class CocosHelper {
    private CocosHelper() {
    }

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
