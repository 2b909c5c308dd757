package com.heytap.httpdns.serverHost

/** Paths on the GSLB server host. */
object ServerHostConstants {
    /**
     * Each path starts with "/" and is appended to a base URL that has no trailing slash.
     */
    object Paths {
        fun dnsUnion() = "/dnsUnion"

        fun whiteList() = "/whiteList"

        fun allnet() = "/allnet"
    }
}
