// Stand-in for the network SDK base library's device info: carrier, group and build fields of this device.
package com.heytap.common.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.Logger
import com.heytap.common.net.CarrierInfo

class DeviceInfo(
    private val context: Context,
    logger: Logger,
    private val heyTapId: String,
    private val allUseGslbKey: Boolean,
    sp: SharedPreferences
) {
    private var gslbKeyProvider: () -> String = { "" }

    /** The SIM operator; the stored TAP-GSLB-KEY stands in when it is unknown, or always with allUseGslbKey. */
    val carrier: String
        get() {
            val sim = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator.orEmpty()
            val key = gslbKeyProvider()
            return if ((allUseGslbKey || sim.isEmpty()) && key.isNotEmpty()) key else sim.ifEmpty { CarrierInfo.defaultCarrier() }
        }

    val productName: String get() = Build.MODEL

    val osVersion: String get() = Build.VERSION.RELEASE

    val brand: String get() = Build.BRAND

    fun carrier() = carrier

    fun adg() = heyTapId

    fun setGslbKeyProvider(provider: () -> String) {
        gslbKeyProvider = provider
    }
}
