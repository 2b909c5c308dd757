/*
 * Turns a ReportRecord into one line of text and passes it to the ReportSender, with the code from
 * getReportCode. The line holds the optional tag and a bar, then the extras as key:value pairs
 * closed by a bar, then the message. onRecord and onRecordError behave the same way, and both send
 * nothing when the sender is null or the message is not a String.
 */
package util.logging;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import records.ReportRecord;
import reporting.ReportSender;

/**
 * 把上报记录整理成文本后交给上报器
 */
public final class DeviceInfoReporter implements ReportSink {
    private final ReportSender reporter;

    public DeviceInfoReporter(ReportSender reporter) {
        this.reporter = reporter;
    }

    /**
     * Parses the text as a long, divides it by 1024*1024 and keeps at most two decimals. For
     * example, "5767168" gives 5.5, and text that does not parse becomes 0.
     */
    private static String formatNumber(String src) {
        long fileSize = 0;
        try {
            fileSize = Long.parseLong(src);
        } catch (Throwable ignored) {}
        DecimalFormat df = new DecimalFormat("##.##");
        return df.format(fileSize / (1024f * 1024));
    }

    /**
     * For example, tag "t", extras {RAMSize: "2097152"} and message "m" give "t|RAMSize:2GB|m".
     */
    private static String buildRecord(ReportRecord record) {
        StringBuilder sb = new StringBuilder();
        // A null or empty tag leaves out both the tag and its bar.
        if (!TextUtils.isEmpty(record.tag)) {
            sb.append(record.tag).append("|");
        }
        sb.append(buildRecordExtra(record));
        sb.append(record.message);
        return sb.toString();
    }

    private static String buildRecordExtra(ReportRecord record) {
        StringBuilder sb = new StringBuilder();
        HashMap extras = record.extras;
        // Without an extras map there is no extras section and no bar; an empty map still adds a
        // lone bar.
        if (null != extras) {
            Iterator iterator = extras.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String value = null;
                String key = null;
                // If the key or the value is not a String, the cast throws and the catch leaves it
                // null, so the entry is skipped below.
                try {
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                } catch (Throwable ignored) {}

                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                // Both size keys get the same conversion and a GB suffix; every other key keeps
                // its raw value.
                if ("RAMSize".equals(key)) {
                    value = formatNumber(value) + "GB";
                }
                if ("InternalFreeSpace".equals(key)) {
                    value = formatNumber(value) + "GB";
                }
                sb.append(key).append(":").append(value);
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            sb.append("|");
        }
        return sb.toString();
    }

    @Override
    public final void onRecord(ReportRecord record) {
        // The instanceof check also means a null message sends nothing.
        if (null != reporter && record.message instanceof String) {
            reporter.report(record.category, buildRecord(record), record.level, getReportCode());
        }
    }

    @Override
    public final void onRecordError(ReportRecord record) {
        if (null != reporter && record.message instanceof String) {
            reporter.report(record.category, buildRecord(record), record.level, getReportCode());
        }
    }

    public final int getReportCode() {
        return 104;
    }
}
