package com.heytap.okhttp.dns

import com.heytap.common.interfaces.HostUpdateListener
import com.heytap.httpdns.HostUpdateBroadcaster
import com.heytap.nearx.okhttp3.OkHttpClient

/**
 * @Desc: Use the http dns host info change to evict connection pool
 */
class HostConnectionEvictor(private val client: OkHttpClient) : HostUpdateListener {

    /**
     * The evictor registers itself on construction, so creating an instance is enough to start
     * evicting. No removal is shown, so the listener stays registered.
     */
    init {
        HostUpdateBroadcaster.addListener(this)
    }

    /**
     * Pooled connections to the host are evicted so that new requests connect to the updated IPs.
     * The ips argument is not used.
     */
    override fun onHostIpsUpdated(host: String, ips: List<String>) {
        // evict host's connection with its host onHostUpdate
        client.connectionPool().evictByHost(host)
    }

    override fun onHostsUpdated(hosts: List<String>) {
        hosts.forEach {
            client.connectionPool().evictByHost(it)
        }
    }
}
