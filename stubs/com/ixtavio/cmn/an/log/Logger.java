// Stand-in for the ad SDK's common logger (com.ixtavio.cmn): static calls written to logcat.
package com.ixtavio.cmn.an.log;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void debug(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debugError(String tag, String msg, Exception e) {
        Log.d(tag, msg, e);
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }
}
