/*
 * Post-processes DNS lookup results according to the strategy string that IpSwitcherImpl returns
 * for the host. intercept first lets the chain resolve, then turns the strategy into an IpFilter
 * and reorders the IpInfo entries by address weight. It keeps each entry only with the addresses
 * the filter passes, then rebuilds the response with the surviving entries, the filter and a
 * maxStep of 100. maxStep becomes 120 when the strategy is empty or no address remains, and both
 * cases are reported.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger
import com.heytap.common.bean.LookupResponse
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.util.WeightRandom
import com.heytap.ipswitcher.filter.IpFilter
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.httpdns.IpInfo

class StrategyInterceptor(val ipSwitcherCenter: IpSwitcherImpl, private val logger: Logger?) : LookupInterceptor {

    private val tag = "StrategyInterceptor"

    /**
     * Replaces the default maxStep of 100 when the strategy is empty or the lookup leaves no
     * usable address.
     */
    private val missStrategy = 120

    @Throws(UnknownHostException::class)
    override fun intercept(chain: LookupInterceptor.Chain): LookupResponse {
        var maxStep = 100
        val request = chain.request()
        val result = chain.proceed(request)
        val strategy = ipSwitcherCenter.getStrategy(request.address().host())
        // getStrategy returns "default" when no callback is set, so only an empty answer from the
        // callback reaches this branch.
        if (strategy.isEmpty()) {
            maxStep = missStrategy
            ipSwitcherCenter.getStatHandler()?.report("strategy_unknown",
                    "host" to request.address().host(),
                    "strategy" to strategy)
        }
        val filter = IpFilter.Factory.fromStrategy(strategy)
        logger?.d(tag, "the strategy of host ${request.address().host()} is $strategy ${if (maxStep == missStrategy) ",strategy miss match" else " "}")
        var finalAddresses = result.ipList()
        if (finalAddresses == null || finalAddresses.isEmpty()) {
            maxStep = missStrategy
            logger?.d(tag, "unavailable host:${request.address().host()}, cannot get any ip address")
        } else {
            logger?.d(tag, "before random weight: $finalAddresses")
            // reorders the addresses randomly by their weight
            WeightRandom.shuffle(finalAddresses) {
                // Weights come from the StrategyCallback. An empty address string or a missing
                // callback gives weight 0.
                ipSwitcherCenter.getWeight(it)
            }
            logger?.d(tag, "after random weight: $finalAddresses")
        }
        finalAddresses = filterIps(finalAddresses, filter).toMutableList()
        if (finalAddresses.isEmpty()) {
            maxStep = missStrategy
            logger?.d(tag, "unavailable host:${request.address().host()}, cannot get any ip address")
            ipSwitcherCenter.getStatHandler()?.report("strategy_missed",
                    "host" to request.address().host(),
                    "strategy" to strategy)
        }
        return result.let {
            it.newBuilder().maxStep(maxStep).ipFilter(filter).addresses(finalAddresses).build()
        }
    }

    /**
     * Entries with a null address list, or whose addresses the filter removes entirely, drop out.
     * For example, under Ipv4Filter an entry holding only IPv6 addresses is dropped. Each
     * survivor's primary address is its first kept address.
     */
    private fun filterIps(preAddresses: List<IpInfo>, filter: IpFilter): List<IpInfo> {
        var finalAddresses = mutableListOf<IpInfo>()
        preAddresses.forEach { ip ->
            ip.inetAddressList?.also {
                filter.filter(it)?.also {
                    if (it.isNotEmpty()) {
                        val ipInfo = copyIpInfo(ip)
                        ipInfo.inetAddressList = CopyOnWriteArrayList(it)
                        ipInfo.inetAddress = it.first()
                        finalAddresses.add(ipInfo)
                    }
                }
            }
        }
        return finalAddresses
    }

    /**
     * Copies the listed fields but not inetAddressList or inetAddress, which filterIps then sets
     * from the filtered list.
     */
    private fun copyIpInfo(ipInfo: IpInfo): IpInfo {
        return IpInfo(
                host = ipInfo.host,
                dnsType = ipInfo.dnsType,
                ttl = ipInfo.ttl,
                carrier = ipInfo.carrier,
                ip = ipInfo.ip,
                port = ipInfo.port,
                weight = ipInfo.weight,
                dnUnitSet = ipInfo.dnUnitSet,
                failCount = ipInfo.failCount,
                failTime = ipInfo.failTime,
                failMsg = ipInfo.failMsg,
                expire = ipInfo.expire)
    }

}
