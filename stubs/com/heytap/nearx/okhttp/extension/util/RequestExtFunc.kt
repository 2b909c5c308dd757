// Stand-in for the OkHttp fork's request extensions (com.heytap.nearx.okhttp.extension.util): the retry count and the
// retry / QUIC-retry marks of a request, kept per request object.
package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

object RequestExtFunc {
    private class RetryState(var retryTime: Int = 0, var retry: Boolean = false, var quicRetry: Boolean = false)

    private val states = Collections.synchronizedMap(WeakHashMap<Request, RetryState>())

    private fun state(request: Request) = states.getOrPut(request) { RetryState() }

    fun getRetryTime(request: Request) = states[request]?.retryTime ?: 0

    fun setRetryTime(request: Request, time: Int) {
        state(request).retryTime = time
    }

    fun getRetryStatus(request: Request) = states[request]?.retry ?: false

    fun setRetryStatus(request: Request) {
        state(request).retry = true
    }

    fun setQuicRetryStatus(request: Request) {
        state(request).quicRetry = true
    }
}
