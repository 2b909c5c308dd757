package com.heytap.ipswitcher.config

import com.heytap.common.util.IpUtil
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds each host's strategy as the cloud config [IpsConfig] gives it (kept current once loaded; a host without a row
 * gets ""), and the addresses that failed to connect: those weigh 0, any other [WEIGHT].
 */
class IpConfigHolder private constructor(
    private val productId: String,
    private val center: HeyCenter,
    private val cloudConfig: CloudConfig
) : IpSwitcher.StrategyCallback {

    /**
     * Volatile and replaced whole on each update, so getStrategy reads one consistent map.
     */
    @Volatile
    private var strategies = emptyMap<String, String>()

    /**
     * Nothing here removes entries, so a marked address weighs 0 for the holder's lifetime.
     */
    private val failed = ConcurrentHashMap.newKeySet<String>()

    fun load() {
        cloudConfig.create(IpsConfig::class.java).strategies().subscribe { rows ->
            strategies = rows.orEmpty().associate { it.columns["host"].orEmpty() to it.columns["strategy"].orEmpty() }
            center.logger.d(TAG, "strategies of $productId: $strategies")
        }
    }

    /**
     * proxy does not change the answer.
     */
    override fun getStrategy(hostName: String, proxy: Boolean) = strategies[hostName] ?: ""

    override fun getWeight(address: String) = if (key(address) in failed) 0 else WEIGHT

    override fun markFailed(address: String) {
        failed.add(key(address))
    }

    /** One spelling per IP literal, so "2001:db8::1" and "2001:db8:0:0:0:0:0:1" are one address. */
    private fun key(address: String) = if (IpUtil.isIp(address)) InetAddress.getByName(address).hostAddress else address

    companion object {
        private const val TAG = "IpConfigHolder"
        const val WEIGHT = 100

        fun create(productId: String, center: HeyCenter, cloudConfig: CloudConfig) = IpConfigHolder(productId, center, cloudConfig)
    }
}
