/*
 * Tests DeviceInfoReporter by giving it a sender lambda that records "category/level/code/text"
 * strings in the sent list. Each assertion can then compare the exact text produced. Every record
 * comes from record(), which fixes category "device" and level 3.
 */
package util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import records.ReportRecord;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReporterTest {
    private final List<String> sent = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so sent starts empty each time.
     */
    private final DeviceInfoReporter reporter = new DeviceInfoReporter(
            (category, text, level, code) -> sent.add(category + "/" + level + "/" + code + "/" + text));

    private static ReportRecord record(String tag, Object message) {
        ReportRecord record = new ReportRecord();
        record.tag = tag;
        record.message = message;
        record.category = "device";
        record.level = 3;
        return record;
    }

    @Test
    public void formatsTagExtrasAndMessage() {
        ReportRecord record = record("T", "msg");
        record.extras = new LinkedHashMap<>();
        record.extras.put("RAMSize", "1572864");
        record.extras.put("model", "X1");
        record.extras.put("InternalFreeSpace", "2097152");
        reporter.onRecord(record);
        // Code 104 is never set on the record, so it comes from the reporter. The text is tag,
        // then extras in insertion order, then the message, joined by "|". 1572864/1024/1024 = 1.5
        // prints as 1.5GB, and 2097152 gives a whole 2GB with no ".0".
        assertEquals("device/3/104/T|RAMSize:1.5GB, model:X1, InternalFreeSpace:2GB|msg", sent.get(0));
    }

    @Test
    public void emptyTagAndNoExtrasLeaveOnlyTheMessage() {
        // The error entry point formats the same way, and an empty tag with no extras leaves no
        // separators.
        reporter.onRecordError(record("", "msg"));
        assertEquals("device/3/104/msg", sent.get(0));
    }

    @Test
    public void nonStringEntriesAreSkipped() {
        ReportRecord record = record("T", "msg");
        record.extras = new LinkedHashMap<>();
        // The Integer value is left out, while the String entry is kept.
        record.extras.put("count", 3);
        record.extras.put("model", "X1");
        reporter.onRecord(record);
        assertEquals("device/3/104/T|model:X1|msg", sent.get(0));
    }

    @Test
    public void nonStringMessageIsNotSent() {
        // Neither entry point sends anything when the message is an Integer or null.
        reporter.onRecord(record("T", 42));
        reporter.onRecordError(record("T", null));
        assertTrue(sent.isEmpty());
    }
}
