/*
 * Keeps two process-wide log switches, debug mode and log enabled, as static fields read and
 * written through static accessors; both start false until a setter runs.
 */
package logcore;

/**
 * Process-wide switches that let log output through.
 */
public final class LogConfig {
    private static boolean debugMode;
    private static boolean logEnabled;

    private LogConfig() {}

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        LogConfig.debugMode = debugMode;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        LogConfig.logEnabled = logEnabled;
    }
}
