/*
 * Tests LogcatLogger against Robolectric's ShadowLog, which captures android.util.Log calls;
 * logs() keeps only tag "T". setUp turns logging on through the static LogConfig and clears
 * captured output. tearDown resets both LogConfig flags so that no test leaks state into another.
 */
package util.logging;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import logcore.LogConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogcatLoggerTest {
    private final LogcatLogger logger = new LogcatLogger();

    @Before
    public void setUp() {
        LogConfig.setLogEnabled(true);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        LogConfig.setLogEnabled(false);
        LogConfig.setDebugMode(false);
    }

    private List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("T");
    }

    @Test
    public void minLevelDropsLowerLevels() {
        // With 4, debug and info are both dropped, while warn and error pass in call order,
        // including the overloads that take a condition.
        logger.setMinLevel(4);
        logger.debug("T", "d");
        logger.info("T", "i", true);
        logger.warn("T", "w");
        logger.error("T", "e", true);
        assertEquals(2, logs().size());
        assertEquals(Log.WARN, logs().get(0).type);
        assertEquals("w", logs().get(0).msg);
        assertEquals(Log.ERROR, logs().get(1).type);
    }

    @Test
    public void minusOneTurnsEverythingOff() {
        // -1 silences even error, with or without a condition.
        logger.setMinLevel(-1);
        logger.error("T", "e");
        logger.error("T", "e", true);
        assertEquals(0, logs().size());
    }

    @Test
    public void falseConditionPrintsNothing() {
        // Only the call whose condition is true is printed, at VERBOSE.
        logger.verbose("T", "v", false);
        logger.verbose("T", "v", true);
        assertEquals(1, logs().size());
        assertEquals(Log.VERBOSE, logs().get(0).type);
    }

    @Test
    public void needsDebugModeOrLogEnabled() {
        // Turning logEnabled off alone hides output. Setting debugMode brings it back while
        // logEnabled stays off, so either flag is enough.
        LogConfig.setLogEnabled(false);
        logger.debug("T", "off");
        assertEquals(0, logs().size());
        LogConfig.setDebugMode(true);
        logger.debug("T", "on");
        assertEquals(1, logs().size());
        assertEquals(Log.DEBUG, logs().get(0).type);
    }
}
