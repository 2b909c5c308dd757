package logcore;

/**
 * A logger with a tag and a message per line; the three-argument forms print only when the
 * condition holds.
 */
public interface Logger {
    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    /**
     * verbose and info exist only in the conditional form.
     */
    void verbose(String tag, String msg, boolean assertCondition);

    void info(String tag, String msg, boolean assertCondition);

    void warn(String tag, String msg, boolean assertCondition);

    void error(String tag, String msg, boolean assertCondition);

    void debug(String tag, String msg, boolean assertCondition);
}
