/*
 * Sets up the HTTP client's DNS stack against two local servers, one answering GSLB requests and
 * one serving cloud config, then resolves hosts through DnsStub and prints addresses, DNS type and
 * request headers. Both servers are started and published through system properties before
 * HeyCenterInitializer.init runs. waitFor polls for work that init starts asynchronously and
 * prints a notice instead of failing on timeout. Finally, response headers are fed back through
 * the center's interceptors and the requests and retry counts they caused are printed.
 */
import android.database.sqlite.SQLiteDatabase
import cloudserver.ConfigServer
import com.heytap.common.iinterface.defaultUserAgent
import com.heytap.common.interfaces.HttpDnsService
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.tap.HeaderProvider
import com.heytap.okhttp.dns.DnsStub
import com.heytap.okhttp.dns.HeyCenterInitializer
import gslb.GslbServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The network SDK as its caller sets it up: a HeyConfig and an OkHttpClient.Builder given to HeyCenterInitializer.init,
 * with the loopback GSLB server (-Dhosts on it, each with two IPs, whitelisted) and config server (product -Dproduct,
 * config "GSLB" giving each host -DretryTimes) standing in. Then each host of -Dhosts plus -Dlocal (not on the GSLB
 * server, so resolved by the local DNS) is looked up through DnsStub, the request headers for its URL are printed, and
 * a response with TAP-GSLB (-Dgslb) and TAP-APP-CONF-VER (product:-DconfVer) is applied.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkExample {
    private fun prop(name: String, def: String) = System.getProperty(name, def)

    private fun waitFor(what: String, done: () -> Boolean) {
        // Polls every 50 ms for up to 10 s and checks once more after the loop, so a condition met
        // right at the deadline is not reported as timed out; a timeout only prints and the run
        // goes on.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(50)
        if (!done()) println("(timed out waiting for $what)")
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val hosts = prop("hosts", "api.example.test,img.example.test").split(',').filter { it.isNotBlank() }
        val product = prop("product", "demo")
        val gslb = GslbServer()
        hosts.forEachIndexed { i, host -> gslb.hosts[host] = GslbServer.Entry("unit$i", listOf("10.0.$i.1", "10.0.$i.2")) }
        gslb.whiteList.addAll(hosts)
        // start returns the server's address, which is published as httpdns.server before the
        // client is initialised.
        System.setProperty("httpdns.server", gslb.start())
        // The file is deleted first so CREATE TABLE does not fail on a table left from an earlier
        // run.
        val db = File(context.cacheDir, "gslb.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(db, null).use { database ->
            database.execSQL("CREATE TABLE config (host TEXT, retry_times TEXT)")
            // Each host gets one row holding retryTimes as TEXT; use closes the database before
            // its file bytes are read below.
            hosts.forEach { database.execSQL("INSERT INTO config VALUES (?, ?)", arrayOf(it, prop("retryTimes", "2"))) }
        }
        val configs = ConfigServer().start()
        // The whole database file is registered as the product's GSLB config; the server's URL and
        // public key follow as system properties before init.
        configs.put(product, "GSLB", 1, 1, db.readBytes())
        System.setProperty("cloudconfig.url", configs.url)
        System.setProperty("cloudconfig.key", configs.publicKey)

        val config = HeyConfig().apply {
            this.context = context
            appId = "example"
            apiEnv = EnvType.TEST
            cloudProductId = product
            httpDnsConfig = HttpDnsConfig(domainUnitEnable = true)
        }
        val builder = OkHttpClient.Builder()
        // init fills the builder and returns the center, which is attached with heyCenter before
        // build; the !! stops the run at once if init returns null.
        val center = HeyCenterInitializer.init(builder, config)!!
        val client = builder.heyCenter(center).build()
        val httpDns = center.getComponent(HttpDnsService::class.java) as HttpDnsManager
        // The first wait covers the whitelist fetched from the GSLB server, and the second waits
        // until a HeaderProvider component is available.
        waitFor("the whitelist") { hosts.all { httpDns.isWhiteListed(it) } }
        waitFor("the cloud config") { center.getComponent(HeaderProvider::class.java) != null }

        println("user agent: ${center.defaultUserAgent}")
        val dns = DnsStub.wrap(client.dns(), center) as DnsStub
        for (host in hosts + prop("local", "localhost").split(',').filter { it.isNotBlank() }) {
            val request = Request.Builder().url("https://$host/").build()
            // updateRequest gets the URL's port, 443 for these https URLs, before each lookup.
            dns.updateRequest(request.url().port(), request)
            val addresses = try {
                // A failed lookup is printed instead of thrown, so one unresolvable host does not
                // stop the rest; a null host address prints as ?.
                dns.lookup(host).joinToString { it.hostAddress ?: "?" }
            } catch (e: Exception) {
                "failed: $e"
            }
            println("lookup $host -> [$addresses] dnsType=${dns.dnsType}")
            // Each request header handler is asked about this URL, and their results are flattened
            // into one list.
            println("  request headers: " + center.requestHeaderHandlers.flatMap { it.handleRequestHeader("${request.url}").toList() })
        }

        val url = "https://${hosts.first()}/"
        val headers = mapOf("TAP-GSLB" to prop("gslb", "3,1"), "TAP-APP-CONF-VER" to "$product:${prop("confVer", "1")}")
        // The GSLB request count is noted before the headers are applied, so only the requests
        // they trigger are printed below.
        val before = gslb.requests.size
        println("response headers applied: $headers")
        // Each interceptor gets the URL and a lookup that returns the value for a header name, or
        // null for any name not in the map.
        center.responseHeaderInterceptors.forEach { it.handleResponseHeader(url) { name -> headers[name] } }
        val retry = center.getComponent(HeaderProvider::class.java)!!
        // A retry count above 0 for the first host is taken as the sign that the GSLB config has
        // arrived.
        waitFor("the GSLB config") { retry.retryTimes(hosts.first()) > 0 }
        println("  GSLB server asked again ${gslb.requests.size - before} time(s): ${gslb.requests.drop(before)}")
        println("  retry times from the cloud config: " + hosts.map { "$it=${retry.retryTimes(it)}" })
        println("  request headers now: " + center.requestHeaderHandlers.flatMap { it.handleRequestHeader(url).toList() })
        configs.stop()
        gslb.stop()
    }
}
