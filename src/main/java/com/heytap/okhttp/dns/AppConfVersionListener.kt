package com.heytap.okhttp.dns

import com.heytap.common.interfaces.ResponseHeaderInterceptor
import com.heytap.common.util.DefaultValueUtils
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * @Desc: listen for the config version string if its changed from header
 */
class AppConfVersionListener(
        val cloudConfig: CloudConfig,
        val center: HeyCenter,
        val productId: String) : ResponseHeaderInterceptor {

    /**
     * The header is read as "productId:version", for example "p1:12". Only the first two fields
     * are used, and a header with no colon is ignored.
     */
    override fun handleResponseHeader(url: String, headerGet: (key: String) -> String?) {
        // if url's version changed then cloudConfig should update just the changed part
        headerGet.invoke("TAP-APP-CONF-VER")?.run {
            val list = split(":")
            if (list.size >= 2) {
                val curProductId = list[0]
                // A non-numeric version such as "p1:x" is passed on as 0 instead of being dropped.
                val curVersion = DefaultValueUtils.orZero(list[1].toIntOrNull())
                // if products are equels
                if (curProductId == productId) {
                    // update of version code
                    cloudConfig.updateConfigVersion(curVersion)
                }
            }
        }
    }

}
