// Stand-in for the network SDK base library's lookup request: host and port, request URL and the flags set along the chain.
package com.heytap.common.model

import com.heytap.httpdns.dnsList.DnsIndex
import java.util.concurrent.ConcurrentHashMap

class DnsRequest(private val address: DnsIndex, private val url: String) {
    private val flags = ConcurrentHashMap<String, Any>()

    fun address() = address

    fun url() = url

    fun isSecure() = url.startsWith("https:", true)

    fun getBoolean(key: String, def: Boolean) = flags[key] as? Boolean ?: def

    fun putBoolean(key: String, value: Boolean) {
        flags[key] = value
    }

    fun putString(key: String, value: String) {
        flags[key] = value
    }
}
