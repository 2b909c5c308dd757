// Stand-ins for the OkHttp fork's cloud-config consumers (com.heytap.nearx.tap): the header provider (retry times per
// host, read from the "header" config's rows `host`, `retry_times`), the dns config provider and the config services.
package com.heytap.nearx.tap

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.taphttp.core.HeyCenter

/** The cloud config service of the request header settings. */
interface HeaderConfigService {
    fun hostConfigs(): List<CoreEntity>
}

/** The cloud config service of the dns settings. */
interface DnsConfigService

interface HeaderProvider {
    fun retryTimes(host: String): Int

    fun attach(cloudConfig: CloudConfig)
}

object HeaderProviderFactory {
    fun create(productId: String): HeaderProvider = object : HeaderProvider {
        @Volatile
        private var service: HeaderConfigService? = null

        /** 0 until the config names the host. */
        override fun retryTimes(host: String) = service?.hostConfigs().orEmpty().filterIsInstance<CoreEntity>()
            .firstOrNull { it.columns["host"] == host }?.columns?.get("retry_times")?.toIntOrNull() ?: 0

        override fun attach(cloudConfig: CloudConfig) {
            service = cloudConfig.create(HeaderConfigService::class.java)
        }
    }
}

class DnsConfProvider(val productId: String) {
    @Volatile
    var cloudConfig: CloudConfig? = null
        private set

    fun attach(cloudConfig: CloudConfig, center: HeyCenter) {
        this.cloudConfig = cloudConfig
    }
}

object DnsConfProviderFactory {
    fun create(productId: String) = DnsConfProvider(productId)
}
