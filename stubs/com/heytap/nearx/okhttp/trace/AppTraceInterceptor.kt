// Stand-in for the OkHttp fork's trace interceptor (com.heytap.nearx.okhttp.trace): records each call's URL and
// outcome to the app trace; TraceConfigService is the trace settings' cloud config service.
package com.heytap.nearx.okhttp.trace

import com.heytap.common.Logger
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Response
import com.heytap.trace.AppTrace
import java.io.IOException

interface TraceConfigService

class AppTraceInterceptor(private val logger: Logger, private val trace: AppTrace) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url().toString()
        try {
            return chain.proceed(chain.request()).also { trace.record(url, "${it.code}") }
        } catch (e: IOException) {
            trace.record(url, "${e.javaClass.name}:${e.message}")
            logger.w("AppTrace", "$url failed: $e")
            throw e
        }
    }
}
