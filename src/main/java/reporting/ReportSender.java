package reporting;

/**
 * Sends one formatted report; handed in by whoever sets up the reporting.
 */
public interface ReportSender {
    /**
     * One call per report, with text already formatted.
     */
    void report(String category, String text, int level, int code);
}
