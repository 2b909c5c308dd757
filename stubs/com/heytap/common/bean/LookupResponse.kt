// Stand-in for the network SDK base library's lookup result: the addresses found for a lookup request.
package com.heytap.common.bean

import com.heytap.common.model.DnsRequest
import okhttp3.httpdns.IpInfo

class LookupResponse private constructor(val request: DnsRequest, private val ipList: MutableList<IpInfo>, val sortLevel: Int) {
    fun ipList() = ipList

    class Builder(private val request: DnsRequest) {
        private var ipList = mutableListOf<IpInfo>()
        private var sortLevel = 0

        fun addresses(list: List<IpInfo>) = apply { ipList = list.toMutableList() }

        fun sortLevel(level: Int) = apply { sortLevel = level }

        fun build() = LookupResponse(request, ipList, sortLevel)
    }
}
