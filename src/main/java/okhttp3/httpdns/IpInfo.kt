package okhttp3.httpdns

import com.heytap.common.util.TimeUtil
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address of a host. ttl is in seconds and sets the expiry (ms) unless one is given; port 0
 * marks an entry that stands for any port.
 */
data class IpInfo(
    val host: String,
    val dnsType: Int,
    val carrier: String = "",
    val ip: String = "",
    val port: Int = 0,
    val ttl: Long = 0L,
    var weight: Int = 0,
    var dnUnitSet: String? = null,
    var expire: Long = TimeUtil.currentTimeMillis() + ttl * 1000,
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = null,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) {
    /**
     * Expired once the clock passes expire. For example, ttl 300 gives an expire 300000 ms after
     * the entry was made.
     */
    val isExpire: Boolean
        get() = expire < TimeUtil.currentTimeMillis()

    /**
     * True for a failure within the last periodMs, 30 minutes by default; a failTime of 0 counts
     * as never failed.
     */
    fun isFailedRecently(periodMs: Long = 1800000L) = failTime > 0 && TimeUtil.currentTimeMillis() - failTime < periodMs

    /** Clears the failure state; true when there was one. */
    fun markSuccess(): Boolean {
        if (failCount == 0 && failTime == 0L) return false
        failCount = 0
        failTime = 0L
        failMsg = null
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        // Adds to the count instead of replacing it; only markSuccess sets it back to 0.
        failCount += count
        failTime = time
        failMsg = msg
    }
}
