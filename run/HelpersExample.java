/*
 * Exercises three helpers under Robolectric and prints each result: a LogcatLogger filtered by a
 * minimum level, a DeviceInfoReporter fed one ReportRecord through a sender that prints, and an
 * ImageSize with its scaled and divided forms.
 */
import android.util.Log;

import java.util.HashMap;

import logcore.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import records.ReportRecord;
import util.image.ImageSize;
import util.logging.DeviceInfoReporter;
import util.logging.LogcatLogger;

/**
 * The helpers as a caller uses them: a logcat logger at a minimum level (-DminLevel, default 1), a device-info
 * reporter with a printing sender fed one record, and an image size (-Dsize=WxH, -Drotation=degrees).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersExample {

    @Test
    public void run() {
        // Sending ShadowLog to System.out prints each logcat line the logger writes, so the
        // minimum level's effect shows in which of the five lines appear.
        ShadowLog.stream = System.out;
        // Logging is switched on through the static LogConfig before any logger call.
        LogConfig.setLogEnabled(true);
        LogcatLogger logger = new LogcatLogger();
        logger.setMinLevel(Integer.parseInt(System.getProperty("minLevel", "1")));
        System.out.println("logger minLevel=" + logger.getMinLevel());
        // One call per level from 1 to 5, so with minLevel 3 only the info, warn and error lines
        // should reach logcat.
        logger.verbose("Helpers", "level 1 verbose", true);
        logger.debug("Helpers", "level 2 debug");
        logger.info("Helpers", "level 3 info", true);
        logger.warn("Helpers", "level 4 warn");
        logger.error("Helpers", "level 5 error");

        DeviceInfoReporter reporter = new DeviceInfoReporter((category, text, level, code) ->
                System.out.println("report category=" + category + " level=" + level + " code=" + code + " text=" + text));
        ReportRecord record = new ReportRecord();
        record.tag = "device";
        record.extras = new HashMap<>();
        record.extras.put("RAMSize", "8388608");
        record.extras.put("InternalFreeSpace", "1572864");
        record.message = "startup";
        record.category = "info";
        record.level = Log.INFO;
        reporter.onRecord(record);

        // size is split on a lower-case x, so "400X300" leaves no second part and throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] size = System.getProperty("size", "400x300").split("x");
        int rotation = Integer.parseInt(System.getProperty("rotation", "90"));
        ImageSize imageSize = new ImageSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]), rotation);
        System.out.println("image size at " + rotation + " degrees: " + imageSize
                + ", scaled by 0.5: " + imageSize.scale(0.5f) + ", divided by 2: " + imageSize.divide(2));
    }
}
