package com.heytap.nearx.cloudconfig

/** Names of the system properties that hold the device's user and track region. */
class DeviceRegion {
    companion object {
        /**
         * These return property keys, not values; read them through SystemProperties.
         */
        fun getUserRegionCode(): String = "persist.sys.country"
        fun getTrackRegionCode(): String = "ro.product.locale.region"
    }
}
