// Stand-in for the GSLB / HTTP-DNS server: a loopback HTTP server (127.0.0.1, port 0) answering the dnsUnion lookup,
// the whitelist and the all-net lookup from the host table, whitelist and app secrets it is given.
package gslb

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class GslbServer(private val appSecrets: Map<String, String> = emptyMap()) {
    /** A host's domain unit set and IPs, each IP with the given ttl (s) and weight. */
    class Entry(val unit: String, val ips: List<String>, val ttl: Long = 600, val weight: Int = 10)

    val hosts = ConcurrentHashMap<String, Entry>()
    val whiteList = CopyOnWriteArrayList<String>()
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        // dnsUnion: first line the unit set (the one named by set when refreshSet=false), then "ip,ttl,weight,0,0" per IP
        // (the last two columns reserved).
        server.createContext("/dnsUnion") { answer(it) { query -> hosts[query["dn"]]?.let { entry -> (query["set"]?.takeIf { query["refreshSet"] == "false" } ?: entry.unit) + "\n" + entry.ips.joinToString("\n") { "$it,${entry.ttl},${entry.weight},0,0" } } } }
        server.createContext("/whiteList") { answer(it) { whiteList.joinToString("\n") } }
        // allnet: "ip,ttl" per IP, only for a request signed sha256(appId + dn + appSecret).
        server.createContext("/allnet") {
            answer(it) { query ->
                val secret = appSecrets[query["appId"]] ?: return@answer null
                val sign = MessageDigest.getInstance("SHA-256").digest((query["appId"] + query["dn"] + secret).toByteArray()).joinToString("") { "%02x".format(it) }
                hosts[query["dn"]]?.takeIf { sign == query["sign"] }?.let { entry -> entry.ips.joinToString("\n") { "$it,${entry.ttl}" } }
            }
        }
    }

    /** Starts the server and returns its base URL. */
    fun start(): String {
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    /** Answers 200 with the body made from the query, or 404 with no body when there is none. */
    private fun answer(exchange: HttpExchange, body: (Map<String, String>) -> String?) {
        requests.add(exchange.requestURI.toString())
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val bytes = body(query)?.toByteArray()
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
    }
}
