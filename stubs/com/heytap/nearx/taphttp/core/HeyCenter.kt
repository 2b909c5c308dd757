// Stand-in for the network SDK's center: keeps components, services and the lookup and header handlers added to it,
// and runs a lookup through its interceptors in the order added, ending in the local DNS it is handed; the result is
// ordered by the address filter a strategy set (stable, so the weighted order stays within a family).
package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Event
import com.heytap.common.Logger
import com.heytap.common.bean.LookupResponse
import com.heytap.common.event.Call
import com.heytap.common.event.EventListener
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.interfaces.RequestHeaderHandler
import com.heytap.common.interfaces.ResponseHeaderInterceptor
import com.heytap.common.model.DnsRequest
import com.heytap.httpdns.dnsList.DnsIndex
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HeyCenter(@get:JvmName("context") val context: Context, @get:JvmName("logger") val logger: Logger) {
    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<LookupInterceptor>()
    val requestHeaderHandlers = CopyOnWriteArrayList<RequestHeaderHandler>()
    val responseHeaderInterceptors = CopyOnWriteArrayList<ResponseHeaderInterceptor>()
    private val eventListeners = CopyOnWriteArrayList<EventListener>()

    fun getContext() = context

    fun getLogger() = logger

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    fun <T : Any> regComponent(type: Class<T>, value: T) {
        components[type] = value
    }

    fun addLookupInterceptors(interceptor: LookupInterceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandle(handler: RequestHeaderHandler) {
        requestHeaderHandlers.add(handler)
    }

    fun addResponseHeaderInterceptors(interceptor: ResponseHeaderInterceptor) {
        responseHeaderInterceptors.add(interceptor)
    }

    fun registerEvent(listener: EventListener) {
        eventListeners.add(listener)
    }

    /** Hands a call event to every registered listener. */
    fun dispatchEvent(event: Event, call: Call, vararg obj: Any?) = eventListeners.forEach { it.onEvent(event, call, *obj) }

    fun lookup(domain: String, port: Int, retryEnable: Boolean, requestUrl: String, localDns: (String) -> List<IpInfo>): List<IpInfo>? {
        val request = DnsRequest(DnsIndex(domain, port), requestUrl)
        val response = Chain(0, request, localDns).proceed(request)
        val order = response.ipFilter?.filter(response.ipList().mapNotNull { it.inetAddress }) ?: return response.ipList()
        return response.ipList().sortedBy { order.indexOf(it.inetAddress) }
    }

    private inner class Chain(private val index: Int, private val request: DnsRequest, private val localDns: (String) -> List<IpInfo>) :
        LookupInterceptor.Chain {
        override fun request() = request

        override fun proceed(request: DnsRequest): LookupResponse =
            lookupInterceptors.getOrNull(index)?.intercept(Chain(index + 1, request, localDns))
                ?: LookupResponse.Builder(request).addresses(localDns(request.address().host)).build()
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        val ioExcPool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "hey-io").apply { isDaemon = true } }

        fun getIOExcPool() = ioExcPool

        fun <T> getService(type: Class<T>): T? = type.cast(services[type])

        fun <T : Any> addService(type: Class<T>, value: T) {
            services[type] = value
        }
    }
}
