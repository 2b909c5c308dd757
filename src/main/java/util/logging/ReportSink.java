/*
 * Receives report records, with one callback for normal records and one for error records.
 */
package util.logging;

import records.ReportRecord;

public interface ReportSink {
    void onRecord(ReportRecord record);

    void onRecordError(ReportRecord record);
}
