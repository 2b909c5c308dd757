// Stand-in for the network SDK base library's event listener and the call an event belongs to.
package com.heytap.common.event

import com.heytap.common.Event

open class Call

interface EventListener {
    fun onEvent(event: Event, call: Call, vararg obj: Any?)
}
