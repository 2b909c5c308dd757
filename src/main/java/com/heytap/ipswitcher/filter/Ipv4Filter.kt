/*
 * Keeps only non-loopback IPv4 addresses, in their original order, in a new list. An input with
 * none yields an empty list.
 */
package com.heytap.ipswitcher.filter

import java.net.Inet4Address
import java.net.InetAddress

class Ipv4Filter : IpFilter {
    override fun filter(inetAddresses: List<InetAddress>): List<InetAddress> {
        val result = mutableListOf<InetAddress>()
        inetAddresses.forEach {
            if (it is Inet4Address && !it.isLoopbackAddress) {
                result.add(it)
            }
        }
        return result
    }
}
