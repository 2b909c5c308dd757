// Stand-in for the network SDK base library's carrier names.
package com.heytap.common.net

object CarrierInfo {
    /** The carrier of a device whose operator is unknown. */
    @JvmStatic
    fun defaultCarrier() = "none"
}
