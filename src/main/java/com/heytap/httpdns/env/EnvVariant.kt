package com.heytap.httpdns.env

/**
 * The server side a client talks to: environment, region and the GSLB server hosts, given as
 * comma-separated base URLs (by default the system property "httpdns.server").
 */
class EnvVariant @JvmOverloads constructor(
    env: EnvType,
    val region: String,
    private val serverHost: String = System.getProperty("httpdns.server", "")
) {
    fun region() = region

    /** Enabled when a server host is set. */
    fun isEnabled() = serverHosts().isNotEmpty()

    fun serverHosts() = serverHost.split(',').map { it.trim().trimEnd('/') }.filter { it.isNotEmpty() }
}
