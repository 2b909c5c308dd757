// Stand-in for the OkHttp fork's trace settings provider (com.heytap.nearx.tap): one settings holder per product,
// given to AppTrace and attached to the cloud config.
package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfig
import java.util.concurrent.ConcurrentHashMap

class TraceSettingHolder(val productId: String, val logger: Logger) {
    @Volatile
    var cloudConfig: CloudConfig? = null
        private set

    fun attach(cloudConfig: CloudConfig) {
        this.cloudConfig = cloudConfig
    }
}

object TraceSettingProvider {
    private val holders = ConcurrentHashMap<String, TraceSettingHolder>()

    fun create(productId: String, logger: Logger): TraceSettingHolder =
        holders.computeIfAbsent(productId) { TraceSettingHolder(it, logger) }
}
