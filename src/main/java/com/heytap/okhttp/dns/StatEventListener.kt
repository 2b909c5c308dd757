package com.heytap.okhttp.dns

import com.heytap.common.Event
import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Passes every event on to the delegate; keeps the call's stat record (made at call start, failures appended as
 * "class:message"), reports a finished call to the stat helper and a failed connect to the center's event listeners.
 */
class StatEventListener(
    val delegate: EventListener,
    private val center: HeyCenter?,
    private val statHelper: HttpStatHelper?
) : EventListener() {

    override fun callStart(call: Call) {
        // The stat record is made before the delegate runs, so later events on this call can find
        // it.
        CallExtFunc.startCallStat(call)
        delegate.callStart(call)
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, ioe: IOException) {
        // A call without a stat record still reaches the center and the delegate.
        CallExtFunc.getCallStat(call)?.httpStat?.errorMessage?.append("${ioe.javaClass.name}:${ioe.message}")
        // The event gets a fresh common Call, not the okhttp call.
        center?.dispatchEvent(Event.CONNECTION_FAILED, com.heytap.common.event.Call(), inetSocketAddress)
        delegate.connectFailed(call, inetSocketAddress, proxy, ioe)
    }

    override fun callEnd(call: Call) {
        // true reports success and callFailed passes false; with no stat record, nothing is
        // reported.
        CallExtFunc.getCallStat(call)?.let { statHelper?.callEnd(it, true) }
        delegate.callEnd(call)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        CallExtFunc.getCallStat(call)?.let { statHelper?.callEnd(it, false) }
        delegate.callFailed(call, ioe)
    }
}
