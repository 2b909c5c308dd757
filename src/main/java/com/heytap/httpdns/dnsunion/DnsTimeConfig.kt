/*
 * Holds connect, read and write timeouts, each defaulting to zero.
 */
package com.heytap.httpdns.dnsunion

data class DnsTimeConfig @JvmOverloads constructor(
        val connectTimeout:Long = 0L,
        val readTimeout:Long = 0L,
        val writeTimeout:Long = 0L
)
