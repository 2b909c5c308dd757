/*
 * Applies no filtering and returns the very list it was given.
 */
package com.heytap.ipswitcher.filter

import java.net.InetAddress

class PassThroughFilter : IpFilter {

    override fun filter(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses
    }
}
