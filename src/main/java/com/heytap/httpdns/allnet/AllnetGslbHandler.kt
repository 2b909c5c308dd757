package com.heytap.httpdns.allnet

import android.content.Context

/** Told the outcome of connections to all-net IPs, and handed all-net GSLB commands. */
interface AllnetGslbHandler {
    fun notify(context: Context, method: String, ip: String, reachable: Boolean, fromCache: Boolean, error: String)

    /**
     * Every argument is nullable, so implementations must accept nulls.
     */
    fun dispatchCommand(context: Context?, gslbUrl: String?, allnetVersion: Int?, cmd: String?): Boolean
}

/** The app's handler that also decides which hosts always go to the local DNS. */
interface LocalDnsFilter : AllnetGslbHandler {
    /**
     * True sends the host to the local DNS, even when all-net lookups are enabled.
     */
    fun isForceLocal(context: Context, host: String, port: Int, url: String): Boolean
}
