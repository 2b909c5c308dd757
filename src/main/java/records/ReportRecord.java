package records;

import java.util.HashMap;

/**
 * One record to report: a tag, extra key/value pairs and a message, with its category and level.
 */
public class ReportRecord {
    /**
     * Every field starts null or 0 until set.
     */
    public String tag;
    public HashMap<String, Object> extras;
    public Object message;
    public String category;
    public int level;
}
