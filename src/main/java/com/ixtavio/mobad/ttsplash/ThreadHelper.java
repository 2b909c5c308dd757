package com.ixtavio.mobad.ttsplash;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the splash work on the main thread, where the CSJ SDK is called and the views are touched.
 */
final class ThreadHelper {
    private ThreadHelper() {}

    static void post(Runnable task) {
        // A new Handler is made on each call and none is kept, so posted tasks cannot be removed
        // later.
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
