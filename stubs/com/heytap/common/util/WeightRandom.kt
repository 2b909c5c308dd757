// Stand-in for the network SDK base library's weighted random order of IPs.
package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import kotlin.math.ln
import kotlin.random.Random

object WeightRandom {
    /** Reorders the list in place: each next place is drawn among the rest by weight (of its address, else `ip`); weight 0 goes last, in order. */
    @JvmStatic
    fun shuffle(list: MutableList<IpInfo>, weightOf: (String) -> Int) {
        val ordered = list.map { val weight = weightOf(it.inetAddress?.hostAddress ?: it.ip); it to if (weight > 0) -ln(1 - Random.nextDouble()) / weight else Double.MAX_VALUE }
            .sortedBy { it.second }
        list.clear()
        ordered.mapTo(list) { it.first }
    }
}
