/*
 * Records call failures into the per-call statistics object that CallExtFunc finds for a call. The
 * QUIC path first marks the request for a QUIC retry and notifies and clears the stream's QUIC
 * codec. It then forwards the failure to the HttpStatHelper component, but only when the client
 * has a hey center with that helper registered.
 */
package com.heytap.okhttp.dns

import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import kotlin.jvm.JvmStatic

object CallErrorRecorder {
    @JvmStatic
    fun reportQuicError(
        client: OkHttpClient,
        call: Call,
        request: Request,
        streamAllocation: StreamAllocation,
        t: Exception
    ) {
        RequestExtFunc.setQuicRetryStatus(request)
        streamAllocation.quicCodec()?.onFailure(t)
        streamAllocation.setQuicCodec(null)
        val stat = CallExtFunc.getCallStat(call)
        stat?.run {
            // The text is the exception class name, a colon, then the message; a null message
            // appears as the literal text null.
            httpStat.errorMessage.append("${t.javaClass.name}:${t.message}")
            val heyCenter = client.heyCenter
            heyCenter?.run {
                heyCenter.getComponent(HttpStatHelper::class.java)?.run {
                    handleQuicMessage(stat, t)
                    callQuicEnd(stat, false)
                }
            }
        }
    }

    @JvmStatic
    fun reportError(
        client: OkHttpClient,
        call: Call,
        t: Exception
    ) {
        val stat = CallExtFunc.getCallStat(call)
        stat?.run {
            httpStat.errorMessage.append("${t.javaClass.name}:${t.message}")
        }
    }
}
