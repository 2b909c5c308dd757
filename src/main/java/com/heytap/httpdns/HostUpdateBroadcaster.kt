package com.heytap.httpdns

import com.heytap.common.interfaces.HostUpdateListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object HostUpdateBroadcaster : HostUpdateListener {

    /**
     * Listeners are held weakly, so the caller must keep its own strong reference or the listener
     * is dropped silently. The copy-on-write list lets listeners be added while a broadcast is
     * running.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<HostUpdateListener>>()

    fun addListener(listener: HostUpdateListener) {
        // References cleared since the last add are dropped, so the list does not keep growing.
        listeners.removeAll { it.get() == null }
        listeners.add(WeakReference(listener))
    }

    override fun onHostIpsUpdated(host: String, ips: List<String>) {
        // Cleared references are skipped.
        listeners.forEach {
            it.get()?.onHostIpsUpdated(host, ips)
        }
    }

    override fun onHostsUpdated(hosts: List<String>) {
        listeners.forEach {
            it.get()?.onHostsUpdated(hosts)
        }
    }
}
