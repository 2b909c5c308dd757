/*
 * Adds two headers to every request: the cloud config version and the GSLB version.
 */
package com.heytap.okhttp.dns

import com.heytap.common.interfaces.RequestHeaderHandler
import com.heytap.common.util.DefaultValueUtils
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.tap.GslbVersion

/**
 * @Desc: providers the config version headers
 */
class ConfigHeaderProvider(
        val cloudConfig: CloudConfig)
    : RequestHeaderHandler {

    override fun handleRequestHeader(url: String): Map<String, String> {
        val pair = cloudConfig.configVersion()
        // The config version is written as first:second, the same colon form that
        // AppConfVersionListener splits when this header comes back on a response.
        return mapOf("TAP-APP-CONF-VER" to DefaultValueUtils.orEmpty("${pair.first}:${pair.second}"),
                "GSLB-OKHTTP" to GslbVersion.version())
    }
}
