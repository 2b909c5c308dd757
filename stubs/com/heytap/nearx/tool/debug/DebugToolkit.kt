// Stand-in for the network SDK's debug toolkit (com.heytap.nearx.tool.debug): on when the system property
// nearx.debug is "true"; start() does nothing.
package com.heytap.nearx.tool.debug

object DebugToolkit {
    fun isEnabled() = java.lang.Boolean.getBoolean("nearx.debug")

    fun start() {
    }
}
