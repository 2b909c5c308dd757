/*
 * Keeps only non-loopback IPv6 addresses, in their original order, in a new list. An input with
 * none yields an empty list.
 */
package com.heytap.ipswitcher.filter

import java.net.Inet6Address
import java.net.InetAddress

class Ipv6Filter : IpFilter {
    override fun filter(inetAddresses: List<InetAddress>): List<InetAddress> {
        val result = mutableListOf<InetAddress>()
        inetAddresses.forEach {
            if (it is Inet6Address && !it.isLoopbackAddress) {
                result.add(it)
            }
        }
        return result
    }
}
