/*
 * A base logger that routes every Logger method into a single abstract println, passing a level
 * byte from 1 for verbose to 5 for error. Subclasses decide the filtering and the output. The
 * condition-free debug, warn and error methods pass true as the condition unless minLevel is -1,
 * and the other methods pass the caller's condition through.
 */
package util.logging;

import logcore.Logger;

public abstract class AbstractLogger implements Logger {
    private int logLevel = 1;
    private int minLevel = 1;

    @Override
    public void debug(String tag, String msg) {
        // Setting minLevel to -1 makes this condition false, so a subclass that honours the
        // condition prints nothing.
        println(tag, msg, minLevel != -1, (byte) 2);
    }

    @Override
    public void warn(String tag, String msg) {
        println(tag, msg, minLevel != -1, (byte) 4);
    }

    @Override
    public void error(String tag, String msg) {
        println(tag, msg, minLevel != -1, (byte) 5);
    }

    /**
     * No condition-free verbose or info exists here, so these two levels always carry the caller's
     * condition.
     */
    @Override
    public void verbose(String tag, String msg, boolean assertCondition) {
        println(tag, msg, assertCondition, (byte) 1);
    }

    @Override
    public void info(String tag, String msg, boolean assertCondition) {
        println(tag, msg, assertCondition, (byte) 3);
    }

    @Override
    public void warn(String tag, String msg, boolean assertCondition) {
        println(tag, msg, assertCondition, (byte) 4);
    }

    @Override
    public void error(String tag, String msg, boolean assertCondition) {
        println(tag, msg, assertCondition, (byte) 5);
    }

    @Override
    public void debug(String tag, String msg, boolean assertCondition) {
        println(tag, msg, assertCondition, (byte) 2);
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLoggerCode() {
        return 101;
    }

    /**
     * 单个日志等级: 1 VERBOSE, 2 DEBUG, 3 INFO, 4 WARN, 5 ERROR
     * 所有日志最小等级 -1：不输出日志
     */
    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    /**
     * Receives the condition and a level from 1 to 5; LogcatLogger, for example, drops the line
     * when the condition is false.
     */
    public abstract void println(String tag, String msg, boolean assertCondition, byte logLevel);
}
