// Stand-ins for the network SDK base library's interfaces the OkHttp wiring calls (com.heytap.common.interfaces).
package com.heytap.common.interfaces

import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import java.io.IOException

interface RequestHandler {
    @Throws(IOException::class)
    fun doRequest(req: NetRequest): NetResponse
}

interface HostRetryHandler {
    fun refreshHost(host: String)

    fun maxRetryTimes(host: String): Int
}

interface ErrorLogger {
    fun onError(msg: String, t: Throwable)
}

/** Told about the network detector's results; kept as a component. */
interface DetectListener
