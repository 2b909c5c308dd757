// Stand-ins for the network SDK base library's small helpers: default values, time, IP literals, IP choice.
package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.net.Inet6Address
import java.net.InetAddress
import kotlin.random.Random

object DefaultValueUtils {
    @JvmStatic
    fun orZero(value: Int?) = value ?: 0

    @JvmStatic
    fun orEmpty(value: String?) = value ?: ""
}

object TimeUtil {
    @JvmStatic
    fun currentTimeMillis() = System.currentTimeMillis()
}

object IpUtil {
    private val v4 = Regex("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")

    @JvmStatic
    fun isIpv4(ip: String) = v4.matches(ip)

    /** Only a literal is parsed (it has a ':'), so no name is looked up. */
    @JvmStatic
    fun isIpv6(ip: String) = ip.contains(':') && runCatching { InetAddress.getByName(ip) is Inet6Address }.getOrDefault(false)

    @JvmStatic
    fun isIp(ip: String) = isIpv4(ip) || isIpv6(ip)

    @JvmStatic
    fun toBytes(ipv4: String) = ipv4.split('.').map { it.toInt().toByte() }.toByteArray()
}

object IpSelector {
    /** Picks one IP at random by weight; null when no IP has a weight. */
    @JvmStatic
    fun select(list: List<IpInfo>): IpInfo? {
        var left = list.sumOf { maxOf(it.weight, 0) }
        if (left <= 0) return null
        left = Random.nextInt(left)
        return list.firstOrNull { left -= maxOf(it.weight, 0); left < 0 }
    }
}

object ListUtil {
    @JvmStatic
    fun <T> reorder(list: ArrayList<T>): Collection<T> = list.shuffled()
}
