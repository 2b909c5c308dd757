/*
 * Supplies a fixed config URL as a `ConfigBinder`; binding to a `CloudConfig` does nothing.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.api.ConfigBinder

class ConfigUrlProvider(private val configUrl: String) : ConfigBinder {

    override fun getConfigUrl(): String = configUrl

    override fun bind(cloudConfig: CloudConfig) {
    }
}
