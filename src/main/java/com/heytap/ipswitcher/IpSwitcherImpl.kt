/*
 * Connects a HeyCenter's connection events and DNS lookups to a StrategyCallback built by
 * IpConfigHolder. init registers this object as an event listener, loads the config holder, stores
 * it as the callback and creates the StatHandler. attach installs a StrategyInterceptor, which
 * calls back into getStrategy and getWeight. Connection failures flow the other way: the failed
 * address is marked on the callback and reported. Until init has set the callback, every lookup
 * sees the "default" strategy and weight 0.
 */
package com.heytap.ipswitcher

import com.heytap.common.Event
import com.heytap.common.event.Call
import com.heytap.common.event.EventListener
import com.heytap.ipswitcher.config.IpConfigHolder
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress

class IpSwitcherImpl : EventListener, IpSwitcher {

    /**
     * Volatile so the assignments made in init are visible to threads that deliver events or run
     * lookups.
     */
    @Volatile
    private var statHandler: StatHandler? = null

    @Volatile
    private var callback: IpSwitcher.StrategyCallback? = null

    override fun onEvent(event: Event, call: Call, vararg obj: Any?) {
        when (event) {
            Event.CONNECTION_FAILED -> {
                if (obj.isNotEmpty()) {
                    val data = obj[0]
                    if (data is InetSocketAddress) {
                        // An unresolved socket address has no InetAddress, so an empty string is
                        // passed on. getHostName below may trigger a reverse lookup.
                        val address = data.address?.hostAddress ?: ""
                        this.callback?.also {
                            it.markFailed(address)
                        }
                        statHandler?.also {
                            it.report(
                                    "10002",
                                    "host" to (data.address?.hostName ?: ""),
                                    "address" to address
                            )
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    fun getStrategy(hostName: String): String {
        return callback?.run {
            getStrategy(hostName, false)
        } ?: "default"
    }

    override fun init(cloudConfigCtrl: CloudConfig, heytapCenter: HeyCenter, productId: String) {
        heytapCenter.registerEvent(this)
        IpConfigHolder.create(productId, heytapCenter, cloudConfigCtrl).apply {
            load()
        }.also {
            this.callback = it
        }
        this.statHandler = StatHandler(heytapCenter.context, HttpStatHelper.APP_CODE, heytapCenter.getComponent(StatisticCallback::class.java), heytapCenter.getLogger())
    }

    override fun attach(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(StrategyInterceptor(this, heytapCenter.getLogger()))
    }


    fun getStatHandler(): StatHandler? = statHandler

    fun getWeight(address: String): Int {
        return if (address.isEmpty()) {
            0
        } else {
            callback?.getWeight(address) ?: 0
        }
    }
}
