package com.heytap.okhttp.dns

import com.heytap.common.util.NetworkUtil
import com.heytap.nearx.net.NetworkAvailability

/**
 * @Desc: Checker for checking the connection availability
 */
class AvailabilityChecker : NetworkAvailability {
    /**
     * This defers to NetworkUtil, so the result reflects that utility's view of connectivity.
     */
    override fun isAvailable(): Boolean {
        return NetworkUtil.isNetworkAvailable()
    }
}
