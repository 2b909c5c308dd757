package com.heytap.httpdns.gslb

/** GSLB command kinds: 5 acts for all hosts, the others for one host. */
object CommandTypes {
    /**
     * Only 5 is global. Every other value acts on one host.
     */
    fun isGlobal(cmd: Int) = cmd == 5
}
