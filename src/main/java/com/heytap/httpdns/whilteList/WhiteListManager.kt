/*
 * Keeps whitelisted hosts in a concurrent set backed by HttpDnsDao. loadWhiteList first merges the
 * stored list, then asks the server hosts; a successful answer becomes both the set and the stored
 * list. remove and clear change memory and store together.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.ServerHostClient
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.CopyOnWriteArraySet

/** The hosts resolved through domain units: loaded from the server (one host a line), kept in the store. */
class WhiteListManager(
    private val env: EnvVariant,
    config: HttpDnsConfig,
    val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val client: ServerHostClient,
    statHelper: HttpStatHelper?
) {
    private val hosts = CopyOnWriteArraySet<String>()

    @Volatile
    private var loadTime = 0L

    fun loadWhiteList(url: String) {
        // Stored hosts are added first, so contains still answers when the server cannot be
        // reached.
        hosts.addAll(dao.getWhiteList())
        // A 2xx answer with an empty body yields an empty list, which the default non-null check
        // accepts, so it empties set and store. A non-2xx answer or an unreachable host yields
        // null, and the next host is tried.
        val list = client.sendRequest(ServerHostRequest<List<String>>(url, true).parse { response ->
            if (response?.isSuccess() == true) response.body().orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() } else null
        }.addParam("region", env.region()))
        if (list != null) {
            // retainAll then addAll makes the set equal the server list: {a, b} with an answer of
            // [b, c] ends as {b, c}.
            hosts.retainAll(list.toSet())
            hosts.addAll(list)
            dao.saveWhiteList(list)
            // Stamped only when the server answered; a failed load keeps the old time.
            loadTime = TimeUtil.currentTimeMillis()
        }
        deviceResource.logger.d(TAG, "white list: $hosts")
    }

    fun remove(host: String) {
        hosts.remove(host)
        dao.removeWhiteList(host)
    }

    fun clear() {
        hosts.clear()
        dao.clearWhiteList()
    }

    fun contains(host: String) = hosts.contains(host)

    /** True until a load from the server succeeds, and again a day after it. */
    fun isExpired() = TimeUtil.currentTimeMillis() - loadTime > EXPIRE_MS

    fun isWhiteListActive() = hosts.isNotEmpty()

    companion object {
        private const val TAG = "WhiteListManager"
        // 24 × 3600 × 1000 = 86,400,000 ms.
        private const val EXPIRE_MS = 24 * 3600 * 1000L
    }
}
