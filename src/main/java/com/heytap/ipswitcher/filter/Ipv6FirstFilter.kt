package com.heytap.ipswitcher.filter

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Strategy "ipv6_first". Every address is kept.
 */
class Ipv6FirstFilter : IpFilter {
    // IPv6 addresses are placed ahead of the others
    override fun filter(inetAddresses: List<InetAddress>): List<InetAddress> {
        // Stable sort, so order within IPv6 and within the rest is kept, e.g. [v4a, v6a, v4b]
        // becomes [v6a, v4a, v4b].
        return inetAddresses.sortedWith(compareBy<InetAddress> { if (it is Inet6Address) 0 else 1 })
    }
}
