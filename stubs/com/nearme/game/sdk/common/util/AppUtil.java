// Stand-in for the game-center SDK's app helper: exiting finishes the game's task (the process is left running here).
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.util.Log;

public final class AppUtil {
    private AppUtil() {
    }

    public static void exitGameProcess(Activity activity) {
        Log.i("GameCenter", "exitGameProcess");
        activity.finishAffinity();
    }
}
