/*
 * Declares how an IP-selection component joins a HeyCenter: init connects configuration and
 * events, attach adds lookup behavior, and StrategyCallback supplies host strategies, address
 * weights and failure marks.
 */
package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter

interface IpSwitcher {

    fun init(cloudConfigCtrl: CloudConfig, heytapCenter: HeyCenter, productId: String)

    fun attach(heytapCenter: HeyCenter)

    interface StrategyCallback {
        fun getStrategy(hostName: String, proxy: Boolean): String
        fun getWeight(address: String): Int
        fun markFailed(address: String)
    }

    companion object IpSwitcherFactory {
        fun create(): IpSwitcher = IpSwitcherImpl()
    }
}
