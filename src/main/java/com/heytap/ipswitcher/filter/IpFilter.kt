package com.heytap.ipswitcher.filter

import java.net.InetAddress

/** Keeps and orders a host's addresses by the host's IP strategy. */
interface IpFilter {
    /**
     * Returns the addresses to use, in the order to try them.
     */
    fun filter(inetAddresses: List<InetAddress>): List<InetAddress>?

    object Factory {
        /** "ipv4", "ipv6", "ipv4_first", "ipv6_first"; any other strategy (e.g. "default") passes addresses through. */
        fun fromStrategy(strategy: String): IpFilter = when (strategy) {
            "ipv4" -> Ipv4Filter()
            "ipv6" -> Ipv6Filter()
            "ipv4_first" -> Ipv4FirstFilter()
            "ipv6_first" -> Ipv6FirstFilter()
            else -> PassThroughFilter()
        }
    }
}
