// Stand-in for the network SDK base library's lookup result: the addresses found for a lookup request,
// with the step limit and address filter a strategy set.
package com.heytap.common.bean

import com.heytap.common.model.DnsRequest
import com.heytap.ipswitcher.filter.IpFilter
import okhttp3.httpdns.IpInfo

class LookupResponse private constructor(private val request: DnsRequest, private val ipList: MutableList<IpInfo>,
        private val sortLevel: Int, val maxStep: Int, val ipFilter: IpFilter?) {
    fun ipList() = ipList

    fun newBuilder() = Builder(request).addresses(ipList).sortLevel(sortLevel).maxStep(maxStep).ipFilter(ipFilter)

    class Builder(private val request: DnsRequest) {
        private var ipList = mutableListOf<IpInfo>()
        private var sortLevel = 0
        private var maxStep = 100
        private var ipFilter: IpFilter? = null

        fun addresses(list: List<IpInfo>) = apply { ipList = list.toMutableList() }

        fun sortLevel(level: Int) = apply { sortLevel = level }

        fun maxStep(step: Int) = apply { maxStep = step }

        fun ipFilter(filter: IpFilter?) = apply { ipFilter = filter }

        fun build() = LookupResponse(request, ipList, sortLevel, maxStep, ipFilter)
    }
}
