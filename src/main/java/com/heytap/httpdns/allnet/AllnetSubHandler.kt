/*
 * Resolves one host by all-net lookup. A lookup returns unexpired IPs from memory, else from the
 * store, and asks the server hosts only when neither has any. A fetched list replaces both the
 * memory copy and the stored rows for the host, carrier and type.
 */
package com.heytap.httpdns.allnet

import com.heytap.common.bean.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.httpdns.serverHost.ServerHostHelper
import com.heytap.httpdns.serverHost.ServerHostProvider
import com.heytap.httpdns.serverHost.ServerHostRequest
import okhttp3.httpdns.IpInfo
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger

/**
 * All-net lookups of one host: unexpired IPs from memory or the store, else from the server
 * (lines "ip,ttl"), signed with sha256(appId + host + appSecret).
 */
class AllnetSubHandler(private val host: String, env: EnvVariant, private val deviceResource: DeviceResource, private val dao: HttpDnsDao) {
    private val client = ServerHostProvider(env, deviceResource.logger, null, ServerHostHelper.resolveServerHost(env, null), deviceResource)
    /**
     * Raised on entry and lowered in finally, so it counts running lookups even when one throws.
     */
    private val users = AtomicInteger()

    @Volatile
    private var cached: List<IpInfo> = emptyList()

    fun lookup(url: String, retryAfterRefresh: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        users.incrementAndGet()
        try {
            val carrier = deviceResource.deviceInfo.carrier()
            val type = DnsType.TYPE_HTTP_ALLNET.value()
            // The store is read only when memory holds no unexpired IP; expired entries are
            // dropped from either source.
            val stored = cached.filter { !it.isExpire }.ifEmpty { dao.getIpInfos(host, carrier, type).filter { !it.isExpire } }
            if (stored.isNotEmpty()) return stored
            // A second attempt happens only with retryAfterRefresh and only after a null first
            // result, which includes every host failing the non-empty check.
            val fetched = fetch(carrier, appId, appSecret) ?: if (retryAfterRefresh) fetch(carrier, appId, appSecret) else null
            if (fetched != null) {
                cached = fetched
                dao.updateAddressInfo(AddressInfo(host, type, carrier).apply { ipList.addAll(fetched) })
            }
            return fetched
        } finally {
            users.decrementAndGet()
        }
    }

    private fun fetch(carrier: String, appId: String, appSecret: String): List<IpInfo>? {
        val sign = MessageDigest.getInstance("SHA-256").digest((appId + host + appSecret).toByteArray())
            .joinToString("") { "%02x".format(it) }
        return client.sendRequest(ServerHostRequest<List<IpInfo>>(ServerHostConstants.Paths.allnet(), true)
            .checkResult { !it.isNullOrEmpty() }
            .parse { response ->
                response?.takeIf { it.isSuccess() }?.body()?.lines()?.mapNotNull { line ->
                    val columns = line.split(',')
                    if (columns[0].isBlank()) null
                    else IpInfo(host, DnsType.TYPE_HTTP_ALLNET.value(), carrier, columns[0].trim(), ttl = columns.getOrNull(1)?.trim()?.toLongOrNull() ?: 600L)
                }
            }
            .addParam("dn", host).addParam("appId", appId).addParam("sign", sign))
    }

    fun isInUse() = users.get() > 0

    fun release() {
        // Only the memory copy is dropped; stored rows stay for the next lookup.
        cached = emptyList()
    }
}
