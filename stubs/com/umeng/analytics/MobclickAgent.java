// Stand-in for Umeng analytics: events and page sessions are logged (tag "Umeng"), there is no upload.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("Umeng", "event " + eventId);
    }

    public static void onResume(Context context) {
        Log.d("Umeng", "session resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("Umeng", "session pause " + context.getClass().getSimpleName());
    }
}
