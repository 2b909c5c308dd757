package com.heytap.ipswitcher.filter

import java.net.Inet4Address
import java.net.InetAddress

/**
 * Strategy "ipv4_first". Every address is kept.
 */
class Ipv4FirstFilter : IpFilter {
    // IPv4 addresses are placed ahead of the others
    override fun filter(inetAddresses: List<InetAddress>): List<InetAddress> {
        // Stable sort, so order within IPv4 and within the rest is kept, e.g. [v6a, v4a, v6b]
        // becomes [v4a, v6a, v6b].
        return inetAddresses.sortedWith(compareBy<InetAddress> { if (it is Inet4Address) 0 else 1 })
    }
}
