// Stand-in for the network SDK's HTTP statistics helper: records and logs the events it is told.
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.nearx.okhttp.extension.util.CallStat
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.CopyOnWriteArrayList

class HttpStatHelper @JvmOverloads constructor(
    private val heyCenter: HeyCenter,
    config: HttpStatConfig = HttpStatConfig(),
    preferences: SharedPreferences? = null,
    deviceInfo: IDeviceInfo? = null
) {
    val events = CopyOnWriteArrayList<String>()

    fun handleQuicMessage(stat: CallStat, t: Exception) = record("quic failed: ${stat.httpStat.errorMessage}")

    fun callQuicEnd(stat: CallStat, success: Boolean) = record("quic end success=$success")

    fun callEnd(stat: CallStat, success: Boolean) = record("call end success=$success ${stat.httpStat.errorMessage}")

    fun reportHttpDns(success: Boolean, path: String, host: String, region: String, adg: String, aug: String, message: String?) {
        record("httpdns success=$success path=$path host=$host region=$region adg=$adg aug=$aug message=$message")
    }

    private fun record(event: String) {
        events.add(event)
        heyCenter.logger.d("HttpStat", event)
    }

    companion object {
        const val APP_CODE = 1
    }
}
