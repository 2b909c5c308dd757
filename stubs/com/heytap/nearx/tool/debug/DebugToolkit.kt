// Stand-in for the network SDK's debug toolkit (com.heytap.nearx.tool.debug): on when the system property
// nearx.debug is "true"; start() only notes that it runs.
package com.heytap.nearx.tool.debug

object DebugToolkit {
    @Volatile
    var started = false
        private set

    fun isEnabled() = java.lang.Boolean.getBoolean("nearx.debug")

    fun start() {
        started = true
    }
}
