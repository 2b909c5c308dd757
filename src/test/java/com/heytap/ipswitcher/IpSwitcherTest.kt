/*
 * Robolectric tests of IpSwitcherImpl, whose per-host strategy comes from a SQLite table served by
 * a local ConfigServer as the ips config. setUp publishes the table, attaches the switcher to a
 * HeyCenter and waits for the config to load; tests then pass HTTP entries straight into lookups
 * and check which addresses each entry keeps, the LookupResponse caught by an outer interceptor,
 * and the StatHandler lines in ShadowLog.
 */
package com.heytap.ipswitcher

import android.database.sqlite.SQLiteDatabase
import cloudserver.ConfigServer
import com.heytap.common.Event
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.bean.LookupResponse
import com.heytap.common.event.Call
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.ipswitcher.config.IpsConfig
import com.heytap.ipswitcher.filter.Ipv4Filter
import com.heytap.ipswitcher.filter.Ipv6Filter
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.ConfigEnv
import com.heytap.nearx.cloudconfig.api.ServiceConfigProvider
import com.heytap.nearx.cloudconfig.area.ConfigUrlProvider
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.dns.DnsStub
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class IpSwitcherTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start()
    private val center = HeyCenter(context, Logger(LogLevel.LEVEL_DEBUG))
    private val ips = IpSwitcher.create() as IpSwitcherImpl
    private var response: LookupResponse? = null
    private val v4a = InetAddress.getByName("192.0.2.1")
    private val v4b = InetAddress.getByName("192.0.2.2")
    private val v6a = InetAddress.getByName("2001:db8::1")
    private val v6b = InetAddress.getByName("2001:db8::2")
    private val v6c = InetAddress.getByName("2001:db8::3")

    @Before
    fun setUp() {
        val file = File(context.cacheDir, "ips.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE config (host TEXT, strategy TEXT)")
            // One host per strategy; pass.test maps to default, the value setUp waits for.
            listOf("v4" to "ipv4", "v6" to "ipv6", "v4first" to "ipv4_first", "v6first" to "ipv6_first", "pass" to "default")
                .forEach { db.execSQL("INSERT INTO config VALUES (?, ?)", arrayOf("${it.first}.test", it.second)) }
        }
        server.put("p1", "ips", 1, 1, file.readBytes())
        val cloud = CloudConfig.Builder().productId("p1").apiEnv(ConfigEnv.TEST).apkBuildInfo(ApkBuildInfo("c", "1", "de"))
            .configServer(ConfigUrlProvider(server.url), server.publicKey)
            .configs(object : ServiceConfigProvider {
                override fun configInfo(service: Class<*>) = Pair<Any, Int>("ips", -1)
            }, IpsConfig::class.java)
            .build(context)
        // Outermost interceptor: sees the response the strategy gives.
        center.addLookupInterceptors(object : LookupInterceptor {
            // Overwritten on each lookup, so asserts read the latest response.
            override fun intercept(chain: LookupInterceptor.Chain) = chain.proceed(chain.request()).also { response = it }
        })
        ips.attach(center)
        ips.init(cloud, center, "p1")
        // Asks for version 1, the one published above, after the switcher is attached and
        // initialised.
        cloud.updateConfigVersion(1)
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s until pass.test reads default; a timeout does not fail
        // here but leaves later asserts to fail.
        while (ips.getStrategy("pass.test") != "default" && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @After
    fun tearDown() = server.stop()

    /** HTTP DNS entries, one per list; each entry's ip is its first address. */
    private fun lookup(host: String, vararg entries: List<InetAddress>) = center.lookup(host, 443, false, "https://$host/") { h ->
        entries.map { IpInfo(h, DnsType.TYPE_HTTP.value(), ip = it[0].hostAddress!!, inetAddress = it[0], inetAddressList = CopyOnWriteArrayList(it)) }
    }!!

    /**
     * Keys stay the ip each entry was built with, so the third entry is keyed v6b even when only
     * v4b is kept in it.
     */
    private fun kept(host: String) = lookup(host, listOf(v4a), listOf(v6a), listOf(v6b, v4b, v6c))
        .associate { it.ip to it.inetAddressList }.mapKeys { InetAddress.getByName(it.key) }

    private fun reported(event: String) = ShadowLog.getLogsForTag("IPv6 StatHandler").any { it.msg.startsWith("event $event,") }

    @Test
    fun lookupKeepsAndOrdersAddressesByTheHostsStrategy() {
        // ipv4 drops the IPv6-only entry; ipv6 drops v4a and v4b; the _first strategies move their
        // family to the front of the mixed list; default keeps the input order.
        assertEquals(mapOf(v4a to listOf(v4a), v6b to listOf(v4b)), kept("v4.test"))
        assertEquals(mapOf(v6a to listOf(v6a), v6b to listOf(v6b, v6c)), kept("v6.test"))
        assertEquals(mapOf(v4a to listOf(v4a), v6a to listOf(v6a), v6b to listOf(v4b, v6b, v6c)), kept("v4first.test"))
        assertEquals(mapOf(v4a to listOf(v4a), v6a to listOf(v6a), v6b to listOf(v6b, v6c, v4b)), kept("v6first.test"))
        assertEquals(mapOf(v4a to listOf(v4a), v6a to listOf(v6a), v6b to listOf(v6b, v4b, v6c)), kept("pass.test"))
        assertEquals(100, response!!.maxStep)
        // The entry's inetAddress follows the new first address: [v6b, v4b] under ipv4_first gives
        // v4b.
        assertEquals(v4b, lookup("v4first.test", listOf(v6b, v4b))[0].inetAddress)
    }

    @Test
    fun unknownStrategyOrNoAddressLeftSetsMissStepAndIsReported() {
        // A host with no row passes through unchanged, but maxStep is 120 and strategy_unknown is
        // reported.
        assertEquals(listOf(v4a), lookup("other.test", listOf(v4a)).map { it.inetAddress })
        assertEquals(120, response!!.maxStep)
        assertTrue(reported("strategy_unknown"))

        // ipv6 on IPv4-only entries leaves nothing, so the list is empty.
        assertEquals(emptyList<IpInfo>(), lookup("v6.test", listOf(v4a)))
        assertEquals(120, response!!.maxStep)
        assertTrue(reported("strategy_missed"))
    }

    @Test
    fun failedConnectionWeighsTheAddressDown() {
        center.dispatchEvent(Event.CONNECTION_FAILED, Call(), InetSocketAddress(v4a, 443))
        // DnsStub wraps plain DNS answering v4a, v6a, v4b, so its answers also go through the
        // switcher.
        val local = DnsStub.wrap(Dns { listOf(v4a, v6a, v4b) }, center)
        // Twenty rounds show the order is stable: the down-weighted v4a goes last under default,
        // and under ipv4_first stays behind v4b but ahead of v6a.
        repeat(20) {
            assertEquals(v4a, lookup("pass.test", listOf(v4a), listOf(v4b), listOf(v6a)).last().inetAddress)
            assertEquals("the family first, then by weight", listOf(v4b, v4a, v6a), local.lookup("v4first.test"))
        }
    }

    @Test
    fun filterRules() {
        val loop4 = InetAddress.getByName("127.0.0.1")
        val loop6 = InetAddress.getByName("::1")
        // Each filter keeps only its family, drops loopback and keeps input order.
        assertEquals(listOf(v4a, v4b), Ipv4Filter().filter(listOf(loop4, v6a, v4a, v4b)))
        assertEquals(listOf(v6a, v6b), Ipv6Filter().filter(listOf(loop6, v4a, v6a, v6b)))
    }
}
