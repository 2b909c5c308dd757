/*
 * Checks how DelayController parses comma-separated interval parameters saved under one prefs key
 * and gates requests on the last check time saved under another. Each test builds controllers on a
 * CloudConfig with only a product id and the test environment.
 */
package com.heytap.nearx.cloudconfig.cache

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.ConfigEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DelayControllerTest {
    private val config = CloudConfig.Builder().productId("d").apiEnv(ConfigEnv.TEST).build(RuntimeEnvironment.getApplication())
    private val minute = 60_000L

    @Test
    fun intervalAndDelayFollowSavedParameters() {
        val delay = DelayController(config)
        delay.saveIntervalParams("iv", "1,10,10,60,2,0")
        assertTrue(delay.isDecentralized())
        // With these parameters a check 9 minutes ago is refused and the delay is 0; one 61
        // minutes ago is allowed.
        delay.saveLastCheckUpdateTime("last", System.currentTimeMillis() - 9 * minute)
        assertFalse(delay.canRequest())
        assertEquals(0L, delay.getRequestDelay())
        delay.saveLastCheckUpdateTime("last", System.currentTimeMillis() - 61 * minute)
        assertTrue(delay.canRequest())
        // Sampled 50 times since the delay may differ from call to call; every value stays within
        // two minutes.
        assertTrue(List(50) { delay.getRequestDelay() }.all { it in 0..2 * minute })

        // A new controller restores both from prefs.
        val restored = DelayController(config)
        // Loads from the same keys the first controller saved under.
        restored.loadIntervalParams(true, "iv", "last")
        assertTrue(restored.isDecentralized())
        assertTrue(restored.canRequest())
    }

    @Test
    fun defaultsAndMalformedParameters() {
        val delay = DelayController(config)
        // Keys with nothing saved, together with true, give a decentralized controller that may
        // request at once.
        delay.loadIntervalParams(true, "none", "never")
        assertTrue(delay.isDecentralized())
        assertTrue(delay.canRequest())
        delay.saveLastCheckUpdateTime("never", System.currentTimeMillis())
        assertFalse(delay.canRequest())
        // Right after a check the default delay stays within ten minutes.
        assertTrue(delay.getRequestDelay() <= 10 * minute)

        // min above max, or not six fields: all zeros.
        for (bad in listOf("1,20,10,60,2,0", "1,10,10,60,2", "1,x,10,60,2,0")) {
            delay.saveIntervalParams("iv", bad)
            assertFalse(delay.isDecentralized())
            assertTrue(delay.canRequest())
            assertEquals(0L, delay.getRequestDelay())
        }
        // With false and nothing saved under the key, the controller is not decentralized.
        delay.loadIntervalParams(false, "none", "never")
        assertFalse(delay.isDecentralized())
    }
}
