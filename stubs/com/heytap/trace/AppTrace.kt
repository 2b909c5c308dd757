// Stand-in for the network SDK's app trace (com.heytap.trace): keeps the calls it is told;
// TraceSettings are the caller's trace switch and the trace config's code.
package com.heytap.trace

import com.heytap.nearx.tap.TraceSettingHolder
import java.util.concurrent.CopyOnWriteArrayList

class TraceSettings @JvmOverloads constructor(private val enabled: Boolean = false, private val code: String = "trace") {
    fun isEnabled() = enabled

    fun configCode(): Any = code
}

class AppTrace(val settings: TraceSettingHolder) : TraceReporter {
    val records = CopyOnWriteArrayList<String>()

    fun record(url: String, result: String) {
        records.add("$url $result")
    }
}
