/*
 * Robolectric tests of HttpDnsManager against a local GslbServer that each test instance starts
 * and stops, with one HttpDnsDao and preferences file shared by every manager a test builds. Tests
 * resolve hosts through a HeyCenter whose fallback answers one TYPE_LOCAL entry, so a local result
 * shows the HTTP path gave nothing. Refreshes run on the calling thread through the inline
 * executor, and the server's request log shows whether a union or allnet request was made.
 */
package com.heytap.httpdns

import android.content.Context
import android.util.Base64
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.device.DeviceInfo
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.interfaces.HostUpdateListener
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.allnet.LocalDnsFilter
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import gslb.GslbServer
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpDnsManagerTest {
    private val server = GslbServer(mapOf("app" to "secret"))
    private val url = server.start()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val sp = context.getSharedPreferences("httpdns", Context.MODE_PRIVATE)
    /**
     * One DAO per test, so a second HeyCenter and manager read what the first stored.
     */
    private val dao = HttpDnsDao.create(context)

    /** Runs queued work at once, so the test sees its effects. */
    private val inline = object : AbstractExecutorService() {
        override fun execute(command: Runnable) = command.run()
        override fun shutdown() {}
        override fun shutdownNow() = mutableListOf<Runnable>()
        override fun isShutdown() = false
        override fun isTerminated() = false
        override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
    }

    private val updates = mutableListOf<Pair<String, List<String>>>()

    /** A field, since the broadcaster holds its listeners weakly. */
    private val listener = object : HostUpdateListener {
        override fun onHostIpsUpdated(host: String, ips: List<String>) { updates.add(host to ips) }
        override fun onHostsUpdated(hosts: List<String>) {}
    }

    init {
        // Default host, two IPs in unit unitA and white-listed; tests may replace the entry before
        // resolving.
        server.hosts["a.test"] = GslbServer.Entry("unitA", listOf("10.0.0.1", "10.0.0.2"))
        server.whiteList.add("a.test")
    }

    @After
    fun stop() = server.stop()

    private fun manager(center: HeyCenter, allnet: AllnetDnsConfig = AllnetDnsConfig()): HttpDnsManager {
        center.regComponent(IDeviceInfo::class.java, DeviceInfo(context, center.logger, "id", false, sp))
        // The first flag is the inverse of allnet enablement, so only the allnet test builds a
        // config with it off; the app id, version and env strings come back in the Route-Data
        // check.
        val config = HttpDnsConfig(!allnet.allNetHttpDnsEnable, "CN", "app", "2.0", "test")
        // With the inline executor a refresh finishes before the lookup returns, which the expiry
        // and header tests rely on.
        return HttpDnsManager(center, EnvVariant(EnvType.TEST, "CN", url), config, allnet, dao, sp, null, inline)
    }

    private fun center() = HeyCenter(context, Logger(LogLevel.LEVEL_DEBUG))

    private fun HeyCenter.resolve(host: String) =
        lookup(host, 443, false, "https://$host/") { listOf(IpInfo(it, DnsType.TYPE_LOCAL.value(), ip = "local")) }!!

    /**
     * Counts only paths starting with /dnsUnion, so allnet requests are left out.
     */
    private fun unionCalls() = server.requests.count { it.startsWith("/dnsUnion") }

    @Test
    fun unitLookupIsFetchedCachedAndRefreshedWhenExpired() {
        // Two-second ttl: IpInfo sets expire to now plus 2 × 1000 ms, so the 2100 ms sleep below
        // passes it.
        server.hosts["a.test"] = GslbServer.Entry("unitA", listOf("10.0.0.1", "10.0.0.2"), ttl = 2)
        HostUpdateBroadcaster.addListener(listener)
        val center = center()
        manager(center)

        val first = center.resolve("a.test")
        assertEquals(setOf("10.0.0.1", "10.0.0.2"), first.map { it.ip }.toSet())
        assertTrue(first.all { it.dnsType == DnsType.TYPE_HTTP.value() && it.port == 443 && !it.inetAddressList.isNullOrEmpty() })
        assertEquals(listOf("a.test" to listOf("10.0.0.1", "10.0.0.2")), updates)
        assertEquals(2, center.resolve("a.test").size)
        // A new center has an empty memory cache, so its answer comes from the shared dao.
        val other = center()
        manager(other)
        assertEquals(2, other.resolve("a.test").size)
        assertEquals("served from memory, then from the database", 1, unionCalls())

        Thread.sleep(2100)
        server.hosts["a.test"] = GslbServer.Entry("unitA", listOf("10.0.0.3"))
        assertEquals("the expired list is still served", 2, center.resolve("a.test").size)
        assertEquals(2, unionCalls())
        assertEquals("a.test" to listOf("10.0.0.3"), updates.last())
        assertEquals(listOf("10.0.0.3"), center.resolve("a.test").map { it.ip })
    }

    @Test
    fun aRefreshThatThrowsDoesNotBlockTheNextOne() {
        val logic = manager(center()).getDnsUnionLogic()!!
        // Interrupted, the async refresh throws from its wait before asking the server.
        Thread.currentThread().interrupt()
        // Throwing InterruptedException clears the thread's interrupt status, so the test thread
        // is not left interrupted for the next call.
        assertThrows(InterruptedException::class.java) { logic.refreshHost("a.test", true, true, false) }
        // Whatever the failed call marked must not block this one: it returns true and the server
        // sees a single union request, from this call.
        assertTrue(logic.refreshHost("a.test", false, true, true))
        assertEquals(1, unionCalls())
    }

    @Test
    fun unlistedOrUnknownHostsGoToLocalDnsAndWhiteListEdits() {
        server.hosts["b.test"] = GslbServer.Entry("unitB", listOf("10.0.1.1"))
        server.whiteList.add("unknown.test")
        val center = center()
        val manager = manager(center)
        // unknown.test is white-listed but has no entry on the server, so the fallback answers.
        assertEquals("the server knows no IP", DnsType.TYPE_LOCAL.value(), center.resolve("unknown.test").single().dnsType)
        // Cleared so the union count below covers only b.test, which the server knows but the
        // white list lacks.
        server.requests.clear()
        assertEquals(DnsType.TYPE_LOCAL.value(), center.resolve("b.test").single().dnsType)
        // The flag is 1 for a white-listed host and 0 otherwise, as a.test shows before and after
        // its removal, which also reaches the dao.
        assertEquals(0, manager.resolveDnsFlag("b.test"))
        assertEquals(0, unionCalls())

        assertEquals(1, manager.resolveDnsFlag("a.test"))
        assertTrue(manager.isWhiteListed("a.test"))
        manager.removeFromWhiteList("a.test")
        assertFalse(manager.isWhiteListed("a.test"))
        assertEquals(0, manager.resolveDnsFlag("a.test"))
        assertFalse(dao.getWhiteList().contains("a.test"))
        manager.clearWhiteList()
        assertTrue(dao.getWhiteList().isEmpty())
    }

    @Test
    fun gslbHeadersCarryUnitVersionsAndCommands() {
        val center = center()
        val manager = manager(center)
        center.resolve("a.test")
        val headers = manager.buildRequestHeaders("https://a.test/x")
        assertEquals("unitA", headers["TAP-SET"])
        assertEquals("0,0", headers["TAP-GSLB"])
        assertFalse(headers.containsKey("LOCAL-DNS"))
        val route = String(Base64.decode(headers["Route-Data"], Base64.NO_WRAP)).split('\u0001')
        assertEquals(listOf("1", "app", "2.0", "test"), listOf(route[0], route[2], route[5], route[6]))
        assertTrue(manager.buildRequestHeaders("not a url").isEmpty())

        // The lambda answers TAP-GSLB and TAP-GSLB-KEY and null for any other header name.
        fun respond(gslb: String) = manager.updateGslbHeaders("https://a.test/x") { mapOf("TAP-GSLB" to gslb, "TAP-GSLB-KEY" to "key1")[it] }
        respond("3,5")
        // TAP-GSLB trace: 3,5 adds a union request and 3,4 adds none; 2,6;5,7 makes the header 6,7
        // with LOCAL-DNS 1; 6,8;4,9,unitC,x,y gives 9,7 and unit unitC; 1,10 gives 10,7, with
        // union requests at four by then.
        assertEquals(2, unionCalls())
        respond("3,4")
        assertEquals("an old version is dropped", 2, unionCalls())
        respond("2,6;5,7")
        val local = manager.buildRequestHeaders("https://a.test/x")
        // Route-Data is removed before comparing, so exactly these two entries remain and TAP-SET
        // is absent while local is forced.
        assertEquals(mapOf("TAP-GSLB" to "6,7", "LOCAL-DNS" to "1"), local - "Route-Data")
        assertEquals("forced local", DnsType.TYPE_LOCAL.value(), center.resolve("a.test").single().dnsType)
        respond("6,8;4,9,unitC,x,y")
        val resumed = manager.buildRequestHeaders("https://a.test/x")
        assertEquals("9,7", resumed["TAP-GSLB"])
        assertEquals("unitC", resumed["TAP-SET"])
        respond("1,10")
        assertEquals(4, unionCalls())
        assertEquals("10,7", manager.buildRequestHeaders("https://a.test/x")["TAP-GSLB"])
        // The last response's key is kept in the shared preferences under its header name and read
        // back through the device resource.
        assertEquals("key1", sp.getString("TAP-GSLB-KEY", null))
        assertEquals("key1", manager.getDeviceResource().getTapGslbKey())
    }

    @Test
    fun connectResultsAreSavedAndAFailureLeavingNoIpRefreshes() {
        server.hosts["d.test"] = GslbServer.Entry("unitD", listOf("10.0.3.1", "2001:db8::1"))
        server.whiteList.add("d.test")
        val center = center()
        val manager = manager(center)
        center.resolve("a.test")
        // Rows are keyed by host, carrier and DNS type, so the carrier from the manager's device
        // info is needed to read them back.
        val carrier = manager.getDeviceResource().deviceInfo.carrier()
        fun stored(ip: String) = dao.getIpInfos("a.test", carrier, DnsType.TYPE_HTTP.value()).single { it.ip == ip && it.port == 443 }

        manager.markConnectResult("a.test", 443, "10.0.0.1", false, "refused")
        assertEquals(1, stored("10.0.0.1").failCount)
        assertEquals("refused", stored("10.0.0.1").failMsg)
        assertEquals(listOf("10.0.0.2"), center.resolve("a.test").map { it.ip })
        manager.markConnectResult("a.test", 443, "10.0.0.1", true, "")
        assertEquals(0, stored("10.0.0.1").failCount)
        assertEquals(1, unionCalls())

        manager.markConnectResult("a.test", 443, "10.0.0.1", false, "refused")
        // Only once both a.test addresses have failed is a second union request expected.
        manager.markConnectResult("a.test", 443, "10.0.0.2", false, "refused")
        assertEquals("no usable IP left", 2, unionCalls())
        center.resolve("d.test")
        assertEquals("the IPv6 address counts too", 1, manager.maxRetryTimes("d.test"))
    }

    @Test
    fun allnetLookupWhenEnabled() {
        // Empty unit and 300 s ttl, so the second lookup below is served from cache.
        server.hosts["c.test"] = GslbServer.Entry("", listOf("10.0.2.1", "10.0.2.2"), ttl = 300)
        val notified = mutableListOf<String>()
        val filter = object : LocalDnsFilter {
            override fun isForceLocal(context: Context, host: String, port: Int, url: String) = host == "local.test"
            override fun notify(context: Context, method: String, ip: String, reachable: Boolean, fromCache: Boolean, error: String) {
                notified.add("$method $ip $reachable $error")
            }
            override fun dispatchCommand(context: Context?, gslbUrl: String?, allnetVersion: Int?, cmd: String?) = false
        }
        // Points allnet lookups at the local server; cleared in finally so later tests do not
        // inherit it.
        System.setProperty("httpdns.server", url)
        try {
            val center = center()
            val manager = manager(center, AllnetDnsConfig(true, "CN", "app", "secret", filter))
            val ips = center.resolve("c.test")
            assertEquals(listOf("10.0.2.1", "10.0.2.2"), ips.map { it.ip })
            assertTrue(ips.all { it.dnsType == DnsType.TYPE_HTTP_ALLNET.value() && !it.inetAddressList.isNullOrEmpty() })
            assertEquals(2, center.resolve("c.test").size)
            assertEquals("cached", 1, server.requests.count { it.startsWith("/allnet") })
            // The filter's force-local answer wins even with allnet on.
            assertEquals(DnsType.TYPE_LOCAL.value(), center.resolve("local.test").single().dnsType)
            assertEquals(1, manager.resolveDnsFlag("c.test"))

            manager.reportAllnetResult("https://c.test/", "10.0.2.1", DnsType.TYPE_HTTP_ALLNET.value(), false, false, "timeout")
            // Only the TYPE_HTTP_ALLNET report reaches notify, so notified holds one line of url,
            // ip, reachable flag and error.
            manager.reportAllnetResult("https://c.test/", "10.0.2.1", DnsType.TYPE_HTTP.value(), false, false, "timeout")
            assertEquals(listOf("https://c.test/ 10.0.2.1 false timeout"), notified)
        } finally {
            System.clearProperty("httpdns.server")
        }
    }
}
