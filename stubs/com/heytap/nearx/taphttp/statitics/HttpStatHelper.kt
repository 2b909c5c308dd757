// Stand-in for the network SDK's HTTP statistics helper: records and logs the events it is told.
package com.heytap.nearx.taphttp.statitics

import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.CopyOnWriteArrayList

class HttpStatHelper(private val heyCenter: HeyCenter) {
    val events = CopyOnWriteArrayList<String>()

    fun reportHttpDns(success: Boolean, path: String, host: String, region: String, adg: String, aug: String, message: String?) {
        val event = "httpdns success=$success path=$path host=$host region=$region adg=$adg aug=$aug message=$message"
        events.add(event)
        heyCenter.logger.d("HttpStat", event)
    }

    companion object {
        const val APP_CODE = 1
    }
}
