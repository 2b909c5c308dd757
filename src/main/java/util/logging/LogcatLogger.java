/*
 * Writes log lines to Android's Log at the priority matching the level byte, after three checks,
 * any of which can drop the line.
 */
package util.logging;

import android.util.Log;

import logcore.LogConfig;

public class LogcatLogger extends AbstractLogger {
    @Override
    public void println(String tag, String msg, boolean assertCondition, byte level) {
        // Levels below minLevel are dropped, and minLevel -1 drops everything. For example, with
        // minLevel 3, verbose (1) and debug (2) are dropped.
        if (level < getMinLevel() || getMinLevel() == -1) {
            return;
        }

        if (!assertCondition) {
            return;
        }

        // Output needs LogConfig to report either debug mode or logging enabled.
        if (!LogConfig.isDebugMode() && !LogConfig.isLogEnabled()) {
            return;
        }

        switch (level) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            // Level bytes outside 1 to 5 print nothing.
            default:
        }
    }
}
