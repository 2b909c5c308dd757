/*
 * Tests how HeyCenterInitializer wires an OkHttpClient.Builder and the HeyCenter components around
 * it. One test captures the executor's tasks to check what init registers and queues; another runs
 * local GSLB and config servers, found through system properties, to check that an ipv6_first
 * strategy reorders looked-up addresses. The others check DnsStub choosing between interceptor
 * answers and its fallback Dns, the config version header handled by ConfigHeaderProvider and
 * AppConfVersionListener, and the config ids ServiceResolver gives each service class.
 */
package com.heytap.okhttp.dns

import android.database.sqlite.SQLiteDatabase
import cloudserver.ConfigServer
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.bean.*
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.interfaces.*
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.ipswitcher.config.IpsConfig
import com.heytap.nearx.cloudconfig.*
import com.heytap.nearx.cloudconfig.area.ConfigUrlProvider
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.trace.*
import com.heytap.nearx.okhttp3.*
import com.heytap.nearx.tap.*
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.TraceSettings
import gslb.GslbServer
import okhttp3.httpdns.IpInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.reflect.Proxy
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class HeyCenterInitializerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun initRegistersComponentsAndQueuesHttpDnsAndComponentSetup() {
        val queued = mutableListOf<Runnable>()
        // A proxy executor that records each Runnable passed to execute and runs nothing, so
        // init's background work waits for the test; every other method returns null.
        val pool = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExecutorService::class.java)) { _, m, args ->
            if (m.name == "execute") queued += args[0] as Runnable
            null
        } as ExecutorService
        val config = HeyConfig().apply {
            this.context = this@HeyCenterInitializerTest.context
            threadPool = pool
            cloudProductId = "p"
            httpDnsConfig = HttpDnsConfig(domainUnitEnable = true)
            appTraceConfig = TraceSettings(true)
            enableQuic = true
        }
        val builder = OkHttpClient.Builder()
        // Called twice on the same builder; the assertion after shows the trace interceptor is
        // added only once.
        HeyCenterInitializer.init(builder, config)
        val center = HeyCenterInitializer.init(builder, config)!!
        assertEquals(1, builder.interceptors().count { it is AppTraceInterceptor })
        assertNotNull(center.getComponent(IDeviceInfo::class.java))
        assertNotNull(center.getComponent(QuicConfig::class.java))
        // One object is registered as both the HttpDns service and the host retry handler.
        assertSame(center.getComponent(HttpDnsService::class.java), center.getComponent(HostRetryHandler::class.java))
        // The last two queued tasks are HttpDns setup and component setup; HeaderProvider is
        // registered once they have run.
        val tasks = queued.takeLast(2)
        assertEquals(listOf("InitTask", "ComponentInitializer"), tasks.map { it.javaClass.simpleName })
        tasks.forEach { it.run() }
        assertNotNull(center.getComponent(HeaderProvider::class.java))
    }

    @Test
    fun ipv6FirstHostGetsItsHttpDnsIpv6AddressesFirst() {
        val gslb = GslbServer()
        // GSLB answers six.test with IPv4 and IPv6 addresses interleaved.
        gslb.hosts["six.test"] = GslbServer.Entry("u", listOf("10.0.0.1", "2001:db8::1", "10.0.0.2", "2001:db8::2"))
        gslb.whiteList.add("six.test")
        // The strategy table, published below as config "v6", marks six.test as ipv6_first.
        val db = File(context.cacheDir, "v6.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(db, null).use {
            it.execSQL("CREATE TABLE config (host TEXT, strategy TEXT)")
            it.execSQL("INSERT INTO config VALUES (?, ?)", arrayOf("six.test", "ipv6_first"))
        }
        val configs = ConfigServer().start()
        configs.put("p", "v6", 1, 1, db.readBytes())
        // Points HttpDns and cloud config at the local servers; gslb.start() returns the address
        // to use.
        System.setProperty("httpdns.server", gslb.start())
        System.setProperty("cloudconfig.url", configs.url)
        System.setProperty("cloudconfig.key", configs.publicKey)
        val config = HeyConfig().apply {
            this.context = this@HeyCenterInitializerTest.context
            cloudProductId = "p"
            apiEnv = EnvType.TEST
            httpDnsConfig = HttpDnsConfig(domainUnitEnable = true)
            // Names "v6" as the config id holding the IPv6 strategies.
            iPv6Config = IPv6Config(true, "v6")
            logLevel = LogLevel.LEVEL_DEBUG
        }
        val builder = OkHttpClient.Builder()
        val center = HeyCenterInitializer.init(builder, config)!!
        // Lookups go through the client's Dns wrapped with the center, as a request's would.
        val dns = DnsStub.wrap(builder.heyCenter(center).build().dns(), center) as DnsStub
        val httpDns = center.getComponent(HttpDnsService::class.java) as HttpDnsManager
        fun waitFor(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) Thread.sleep(50)
        }
        // The whitelist and the cloud config, then the strategy config that a response's version header asks for.
        waitFor { httpDns.isWhiteListed("six.test") && center.getComponent(HeaderProvider::class.java) != null }
        // Acts as a response announcing product p at config version 1, which starts the download
        // of v6.
        center.responseHeaderInterceptors.forEach { it.handleResponseHeader("https://six.test/") { n -> if (n == "TAP-APP-CONF-VER") "p:1" else null } }
        // IpConfigHolder logging the host marks the strategy as loaded.
        waitFor { ShadowLog.getLogsForTag("IpConfigHolder").any { "six.test" in it.msg } }
        // Every lookup lists both IPv6 addresses before both IPv4 ones, though GSLB interleaved
        // them.
        repeat(10) { assertEquals(listOf(true, true, false, false), dns.lookup("six.test").map { it is Inet6Address }) }
        // Cleared so later tests see no redirected servers.
        listOf("httpdns.server", "cloudconfig.url", "cloudconfig.key").forEach { System.clearProperty(it) }
        configs.stop()
        gslb.stop()
    }

    @Test
    fun dnsStubLooksUpThroughTheChainElseLocally() {
        val center = HeyCenter(context, Logger())
        center.addLookupInterceptors(object : LookupInterceptor {
            override fun intercept(chain: LookupInterceptor.Chain): LookupResponse {
                val request = chain.request()
                // Only a.test is answered here; any other host goes on down the chain.
                if (request.address().host != "a.test") return chain.proceed(request)
                val ip = InetAddress.getByAddress("a.test", byteArrayOf(10, 0, 0, 1))
                val info = IpInfo("a.test", DnsType.TYPE_HTTP.value(), ip = "10.0.0.1", inetAddressList = CopyOnWriteArrayList(listOf(ip)))
                return LookupResponse.Builder(request).addresses(listOf(info)).build()
            }
        })
        val local = Dns { listOf(InetAddress.getByAddress(it, byteArrayOf(127, 0, 0, 9))) }
        // With no interceptor answer the stub falls back to local, and dnsType records which
        // source answered the last lookup.
        val stub = DnsStub.wrap(local, center) as DnsStub
        assertEquals("10.0.0.1", stub.lookup("a.test").single().hostAddress)
        assertEquals(DnsType.TYPE_HTTP.value(), stub.dnsType)
        assertEquals("127.0.0.9", stub.lookup("b.test").single().hostAddress)
        assertEquals(DnsType.TYPE_LOCAL.value(), stub.dnsType)
        // Wrapping a DnsStub again unwraps it: the new stub's fallback is the original Dns, not
        // the stub.
        assertSame(local, (DnsStub.wrap(stub, null) as DnsStub).fallbackDns)
    }

    @Test
    fun configVersionHeaderRoundTripsAndServiceCodes() {
        val server = ConfigServer().start()
        server.put("p", "notes", 1, 2, "x".toByteArray())
        val cloud = CloudConfig.Builder().productId("p").apiEnv(ConfigEnv.TEST).configServer(ConfigUrlProvider(server.url), server.publicKey).build(context)
        val headers = ConfigHeaderProvider(cloud)
        // Before any update the header carries the product id with version 0.
        assertEquals("p:0", headers.handleRequestHeader("https://a.test/")["TAP-APP-CONF-VER"])
        val listener = AppConfVersionListener(cloud, HeyCenter(context, Logger()), "p")
        // A version for another product is ignored; only "p:3" starts an update.
        listener.handleResponseHeader("https://a.test/") { if (it == "TAP-APP-CONF-VER") "q:5" else null }
        listener.handleResponseHeader("https://a.test/") { if (it == "TAP-APP-CONF-VER") "p:3" else null }
        val end = System.currentTimeMillis() + 10_000
        while (cloud.configVersion().second < 3 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("p:3", headers.handleRequestHeader("https://a.test/")["TAP-APP-CONF-VER"])
        server.stop()

        // IpsConfig and TraceConfigService take the ids given in their configs, the header and DNS
        // services fixed ids, and any other class an empty id.
        val resolver = ServiceResolver(IPv6Config(true, "v6"), TraceSettings(true, "tr"))
        assertEquals(listOf("v6", "tr", "GSLB", "Httpdns", ""),
            listOf(IpsConfig::class.java, TraceConfigService::class.java, HeaderConfigService::class.java,
                DnsConfigService::class.java, String::class.java).map { resolver.configInfo(it).first })
    }
}
