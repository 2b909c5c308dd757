package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/** The IPs of one host for one carrier and DNS type, and the one last connected to. */
class AddressInfo(val host: String, val dnsType: Int, var carrier: String) {
    /**
     * CopyOnWriteArrayList lets readers iterate a snapshot while other threads add IPs.
     */
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    var latelyIp: IpInfo? = null

    /** True while some IP is unexpired and has not failed recently on any port. */
    fun isAddressAvailable() = ipList.any { !it.isExpire && ipList.none { failed -> failed.ip == it.ip && failed.isFailedRecently() } }
}
