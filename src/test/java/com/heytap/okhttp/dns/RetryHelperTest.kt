package com.heytap.okhttp.dns

import com.heytap.common.Event
import com.heytap.common.Logger
import com.heytap.common.bean.*
import com.heytap.common.interfaces.HostRetryHandler
import com.heytap.httpdns.HostUpdateBroadcaster
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp3.*
import com.heytap.nearx.tap.*
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.*
import java.net.*

@RunWith(RobolectricTestRunner::class)
class RetryHelperTest {
    private val center = HeyCenter(RuntimeEnvironment.getApplication(), Logger())
    private val refreshed = mutableListOf<String>()
    private val address = Address(HttpUrl.get("https://a.test/"))
    private val route = Route(address, Proxy.NO_PROXY, InetSocketAddress(InetAddress.getByAddress("a.test", byteArrayOf(10, 0, 0, 1)), 443))

    init {
        // Registered per test instance; maxRetryTimes of 1 caps host retries.
        center.regComponent(HostRetryHandler::class.java, object : HostRetryHandler {
            override fun refreshHost(host: String) { refreshed += host }
            override fun maxRetryTimes(host: String) = 1
        })
    }

    // Pass null to build a request without a RequestAttachInfo tag.
    private fun request(info: RequestAttachInfo? = RequestAttachInfo()) =
        Request.Builder().url("https://a.test/x").apply { info?.let { tag(RequestAttachInfo::class.java, it) } }.build()

    private fun response(request: Request, code: Int, vararg headers: Pair<String, String>) =
        Response.Builder().request(request).code(code).apply { headers.forEach { header(it.first, it.second) } }.build()

    @Test
    fun code389RefreshesTheHostAndResendsOnce() {
        val pool = ConnectionPool()
        val allocation = StreamAllocation(pool, address).apply { acquire(route) }
        val request = request()
        // Code 389 returns the same request for resending, refreshes a.test through the handler
        // and leaves the pool empty.
        assertSame(request, RetryHelper.buildRetryRequest(center, allocation, route, response(request, 389)))
        assertEquals(listOf("a.test"), refreshed)
        assertEquals(0, pool.connectionCount())
        // A second 389 gets null, since the handler allows one retry.
        assertNull(RetryHelper.buildRetryRequest(center, allocation, route, response(request, 389)))
    }

    @Test
    fun code399RetriesWithTheOfferedIpAndRebindsTheRouteOnce() {
        val request = request()
        val retry = RetryHelper.buildRetryRequest(center, null, route, response(request, 399, "TAP-RETRY-IP" to "bad,10.9.9.9"))!!
        assertEquals("10.9.9.9", retry.header("TAP-RETRY-IP"))
        assertEquals("10.0.0.1", retry.header("Last-Ip"))
        assertEquals("TRUE", retry.header("MAX-RETRY"))
        // The route is rebuilt on the offered IP with host and port kept.
        val rebound = RetryHelper.selectRetryRoutes(retry.newBuilder().header("TAP-RETRY-IP", "10.9.9.9").build(), null, route)!!.all.single()
        assertEquals("a.test/10.9.9.9:443", rebound.socketAddress().toString())
        // A second selection for the same request throws, so the offered IP is tried once.
        assertThrows(InterruptedIOException::class.java) { RetryHelper.selectRetryRoutes(retry, null, route) }
    }

    @Test
    fun connectFailuresRetryUpToTheLargerLimit() {
        // HeaderProvider allows 3 retries, more than the handler's 1; the larger limit applies.
        center.regComponent(HeaderProvider::class.java, object : HeaderProvider {
            override fun retryTimes(host: String) = 3
            override fun attach(cloudConfig: CloudConfig) {}
        })
        val request = request()
        val chain = object : Interceptor.Chain {
            override fun request() = request
            override fun proceed(request: Request) = throw IOException()
        }
        // Only connect failures count; a reset is not retried.
        assertFalse(RetryHelper.shouldRetry(center, chain, IOException("reset")))
        repeat(3) { assertTrue(RetryHelper.shouldRetry(center, chain, IOException("failed to connect"))) }
        assertFalse(RetryHelper.shouldRetry(center, chain, IOException("failed to connect")))
    }

    @Test
    fun redirectsAndConnectionRetryFollowTheTagElseTheClient() {
        // Client settings, used when a request has no tag.
        val client = OkHttpClient.Builder().followRedirects(false).followSslRedirects(true).retryOnConnectionFailure(true).build()
        // Tag flags override the client: redirects on, connection retry off.
        val tagged = request(RequestAttachInfo().apply { followRedirects = BooleanFlag.TRUE; retryOnConnectionFailure = BooleanFlag.FALSE })
        assertTrue(RetryHelper.shouldFollowRedirects(tagged, client))
        assertTrue(RetryHelper.shouldFollowRedirectsSecondary(tagged, client))
        assertFalse(RetryHelper.shouldRetryConnection(tagged, client))
        assertFalse(RetryHelper.shouldFollowRedirects(request(null), client))
        assertTrue(RetryHelper.shouldRetryConnection(request(null), client))
    }

    @Test
    fun serverErrorsFailuresAndHostUpdatesEvictPooledConnections() {
        val client = OkHttpClient()
        val pool = client.connectionPool()
        val other = Route(Address(HttpUrl.get("https://b.test/")), Proxy.NO_PROXY, InetSocketAddress(443))
        pool.put(route); pool.put(other)
        // A 503 evicts a.test's connection and keeps b.test's.
        RetryHelper.evictOnServerError(response(request(), 503), client, address)
        assertEquals(1, pool.connectionCount())
        pool.put(route)
        RetryHelper.evictOnFailure(IllegalStateException(), client, StreamAllocation(pool, address))
        RetryHelper.evictOnFailure(IOException(), client, StreamAllocation(pool, other.address()))
        // Of the two failures, exactly one evicts its connection.
        assertEquals(1, pool.connectionCount())
        val evictor = HostConnectionEvictor(client)
        // The evictor, created before the broadcast, empties the pool when a.test's IPs change.
        HostUpdateBroadcaster.onHostIpsUpdated("a.test", listOf("10.0.0.2"))
        assertEquals(0, evictor.run { pool.connectionCount() })
    }

    @Test
    fun callListenersStatsAndTags() {
        val made = mutableListOf<EventListener>()
        val factory = EventListener.Factory { object : EventListener() {}.also { made += it } }
        val request = request()
        val call = Call { request }
        val stat = HttpStatHelper(center).also { center.regComponent(HttpStatHelper::class.java, it) }
        // Wrapping twice still yields one listener around the factory's single listener.
        val listener = StatEventListenerFactory.wrap(StatEventListenerFactory.wrap(factory, center), center).create(call) as StatEventListener
        assertSame(made.single(), listener.delegate)
        assertSame(request.tag(RequestAttachInfo::class.java), CallTagProvider(call).getTag(RequestAttachInfo::class.java))

        listener.callStart(call)
        val events = mutableListOf<Any?>()
        // Registered after callStart, so only later events reach it.
        center.registerEvent(object : com.heytap.common.event.EventListener {
            override fun onEvent(event: Event, call: com.heytap.common.event.Call, vararg obj: Any?) { events += event to obj[0] }
        })
        listener.connectFailed(call, route.socketAddress(), Proxy.NO_PROXY, IOException("refused"))
        assertEquals(listOf(Event.CONNECTION_FAILED to route.socketAddress()), events)
        val failed = mutableListOf<Exception>()
        val allocation = StreamAllocation(ConnectionPool(), address).apply { setQuicCodec { failed += it } }
        val client = OkHttpClient.Builder().heyCenter(center).build()
        // The QUIC error goes to the allocation's codec callback once, and the codec is cleared.
        CallErrorRecorder.reportQuicError(client, call, request, allocation, IOException("quic"))
        CallErrorRecorder.reportError(client, call, IllegalStateException("late"))
        assertEquals(1, failed.size)
        assertNull(allocation.quicCodec())
        // The call's error message joins the class and message of each recorded error in order,
        // with no separator.
        assertEquals("java.io.IOException:refusedjava.io.IOException:quicjava.lang.IllegalStateException:late", CallExtFunc.getCallStat(call)!!.httpStat.errorMessage.toString())
        // Two stat events so far; callEnd and callFailed add one each.
        assertEquals(2, stat.events.size)
        listener.callEnd(call)
        listener.callFailed(call, IOException("gone"))
        assertEquals(4, stat.events.size)
    }
}
