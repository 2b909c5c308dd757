// Stand-ins for the network SDK base library's service keys and center extensions (com.heytap.common.iinterface).
package com.heytap.common.iinterface

import com.heytap.common.interfaces.ErrorLogger
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.Collections
import java.util.WeakHashMap

interface IExtService

interface IContextInfo

interface ITagProvider {
    fun <T> getTag(type: Class<out T>): T?
}

private val userAgents = Collections.synchronizedMap(WeakHashMap<HeyCenter, String>())

fun HeyCenter.setDefaultUserAgent(ua: String) {
    userAgents[this] = ua
}

val HeyCenter.defaultUserAgent: String?
    get() = userAgents[this]

/** Unexpected errors go to the callback, registered as the ErrorLogger component. */
fun HeyCenter.setUnexpectedCallback(callback: ErrorLogger) = regComponent(ErrorLogger::class.java, callback)
