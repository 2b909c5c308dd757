/*
 * Okhttp Dns that resolves hostnames through the HeyCenter when one is given, and otherwise
 * through the wrapped fallback Dns. updateRequest stores the port, URL and retry flag that lookup
 * passes to the center, and reset restores their defaults. This per-request state sits in plain
 * mutable fields, so an instance carries it from one call to the next. lookup also records the
 * dnsType of the first result, and reportResult forwards a route's reachability outcome to the
 * HttpDnsService component.
 */
package com.heytap.okhttp.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.interfaces.HttpDnsService
import com.heytap.common.util.DefaultValueUtils
import com.heytap.httpdns.AllnetDnsResult
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

class DnsStub(
    private val heyCenter: HeyCenter?,
    val fallbackDns: Dns
) : Dns {

    /**
     * Type of the last resolution: reset to the local type by updateRequest and reset, then
     * overwritten by lookup with the first result's type.
     */
    var dnsType: Int = 0
        private set

    private var retryEnabled: Boolean = false
    private var port: Int = 80
    private var requestUrl: String = ""


    fun updateRequest(port: Int, request: Request?) {
        this.port = port
        this.dnsType = DnsType.TYPE_LOCAL.value()
        request?.apply {
            requestUrl = url.toString()
            retryEnabled = RequestExtFunc.getRetryStatus(this)
        }
    }

    fun reportResult(route: Route, result: AllnetDnsResult) {
        val host = route.address().url().toString()
        // Empty when the socket address was never resolved, because its address is then null.
        val ip = route.socketAddress().address?.hostAddress ?: ""
        val dnsType = route.dnsType
        heyCenter?.getComponent(HttpDnsService::class.java)?.reportAllnetResult(
            host,
            ip,
            dnsType,
            result.isFromCache(),
            result.isReachable(),
            DefaultValueUtils.orEmpty(result.getErrorMessage())
        )
    }

    fun reset() {
        this.dnsType = DnsType.TYPE_LOCAL.value()
        this.port = 80
        this.retryEnabled = false
        this.requestUrl = ""
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val heyCenter = this.heyCenter
        if (heyCenter == null) {
            return fallbackDns.lookup(hostname)
        }
        val list = heyCenter.lookup(
            domain = hostname,
            port = port,
            retryEnable = retryEnabled,
            requestUrl = requestUrl
        ) {
            // resolve through the wrapped dns when the hey center has no result
            fallbackDns.lookup(it)
                .map { inetAddress ->
                    IpInfo(
                        hostname,
                        DnsType.TYPE_LOCAL.value(),
                        inetAddress = inetAddress,
                        inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
                    )
                }
        }

        // An empty or null result is logged and returned as an empty list; it does not fall back
        // to the wrapped Dns at this point.
        if (list.isNullOrEmpty()) {
            heyCenter.logger.e("DnsStub", "hey dns lookup is empty")
            return arrayListOf()
        }

        dnsType = list.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
        val inetAddressList = mutableListOf<InetAddress>()
        // Each info may hold several addresses, and infos with a null inetAddressList are skipped.
        // Example: infos holding 2 and 1 addresses give 3 addresses, in order.
        for (info in list) {
            info.inetAddressList?.run {
                inetAddressList.addAll(this)
            }
        }
        return inetAddressList
    }

    companion object {
        @JvmStatic
        fun wrap(dns: Dns, center: HeyCenter?): Dns {
            // Rewrapping a DnsStub reuses its fallback, so stubs never nest and the new center
            // replaces the old one.
            return when (dns) {
                is DnsStub -> DnsStub(center, dns.fallbackDns)
                else -> DnsStub(center, dns)
            }
        }
    }
}
