/*
 * Tells cloud config which config code goes with each service class it registers. The IPv6 and
 * trace codes come from the objects passed in at construction, and the header and DNS codes come
 * from HeyCenterInitializer.
 */
package com.heytap.okhttp.dns

import com.heytap.ipswitcher.config.IpsConfig
import com.heytap.nearx.cloudconfig.api.ServiceConfigProvider
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.trace.TraceConfigService
import com.heytap.nearx.tap.DnsConfigService
import com.heytap.nearx.tap.HeaderConfigService
import com.heytap.trace.TraceSettings

/**
 * @Desc: add the configs required by each sevice while auto registeration
 */
class ServiceResolver(
        val ipv6Config: IPv6Config,
        val traceSettings: TraceSettings
) : ServiceConfigProvider {

    override fun configInfo(service: Class<*>): Pair<Any, Int> {
        // Matching is on the exact class. Every pair has -1 as its second value, and any unlisted
        // class gets an empty string as its first value.
        return when (service) {
            IpsConfig::class.java -> Pair(ipv6Config.ipv6ConfigCode, -1)
            TraceConfigService::class.java -> Pair(traceSettings.configCode(), -1)
            HeaderConfigService::class.java -> Pair(HeyCenterInitializer.headerConfigCode, -1)
            DnsConfigService::class.java -> Pair(HeyCenterInitializer.dnsConfigCode, -1)
            else -> Pair("", -1)
        }
    }
}
