package com.heytap.httpdns.dnsList

/** The host and port being looked up; no port means 80. */
class DnsIndex(val host: String, val port: Int?) {
    fun host() = host

    /**
     * For example, DnsIndex("h", null).port() is 80, even for an HTTPS URL.
     */
    fun port() = port ?: 80
}
