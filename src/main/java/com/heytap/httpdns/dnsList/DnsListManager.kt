/*
 * Finds a host's HTTP-type address list for the device's current carrier, keyed by host and
 * carrier.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.MemoryStore
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig

/** The HTTP DNS address lists by host and carrier: in memory, loaded from the store on a miss. */
class DnsListManager(dnsConfig: HttpDnsConfig, private val deviceResource: DeviceResource, private val dao: HttpDnsDao) {
    private val cache = MemoryStore<AddressInfo>(deviceResource.ioExecutor)

    fun cacheManager() = cache

    /**
     * A carrier change yields a different key, so each carrier's list is read separately.
     */
    fun cacheKey(host: String, carrier: String) = "$host#$carrier"

    fun getAddressInfo(host: String): AddressInfo? {
        val carrier = deviceResource.deviceInfo.carrier()
        val key = cacheKey(host, carrier)
        // The block reads TYPE_HTTP rows for this host and carrier; with no rows it gives an empty
        // list, and the result is null.
        return cache.query {
            val ips = dao.getIpInfos(host, carrier, DnsType.TYPE_HTTP.value())
            if (ips.isEmpty()) emptyList() else listOf(AddressInfo(host, DnsType.TYPE_HTTP.value(), carrier).apply { ipList.addAll(ips) })
        }.withKey(key).get(key)?.firstOrNull()
    }
}
