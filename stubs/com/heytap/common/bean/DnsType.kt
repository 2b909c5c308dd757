// Stand-in for the network SDK base library's DNS source kinds.
package com.heytap.common.bean

enum class DnsType(val value: Int) {
    TYPE_LOCAL(0), TYPE_HTTP(1), TYPE_HTTP_ALLNET(2);

    fun value() = value
}
