// Stand-ins for the network SDK base library's service interfaces that the HTTP DNS part implements or calls.
package com.heytap.common.interfaces

interface HostUpdateListener {
    fun onHostIpsUpdated(host: String, ips: List<String>)

    fun onHostsUpdated(hosts: List<String>)
}

interface HttpDnsService {
    fun removeFromWhiteList(host: String)

    fun markConnectResult(host: String, port: Int?, connIp: String, success: Boolean, errorMsg: String)

    fun reportAllnetResult(url: String, ip: String, dnsType: Int, fromCache: Boolean, reachable: Boolean, error: String)

    fun resolveDnsFlag(host: String): Int
}

interface IpAddressChecker {
    fun verifyAsIpAddress(host: String): Boolean
}

interface RequestHeaderHandler {
    fun handleRequestHeader(url: String): Map<String, String>
}

interface ResponseHeaderInterceptor {
    fun handleResponseHeader(url: String, headerGet: (String) -> String?)
}
