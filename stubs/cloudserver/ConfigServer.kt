// Stand-in for the cloud-config server: a loopback HTTP server that lists a product's configs and
// serves each as a signed file (the format SignedConfigParser reads), signed with its own EC key.
package cloudserver

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream

/**
 * GET /<productId>/list answers lines `<configId> <version>` (and `interval <csv>` when set);
 * GET /<productId>/<configId> answers the config's signed file. Start it, put configs, and point
 * CloudConfig at [url] with [publicKey].
 */
class ConfigServer {
    private class Config(val version: Int, val type: Int, val content: ByteArray)

    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val products = ConcurrentHashMap<String, MutableMap<String, Config>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The signing key's public half, X.509 in Base64. */
    val publicKey: String = Base64.getEncoder().encodeToString(keys.public.encoded)

    /** DelayController parameters sent with every list, if set. */
    @Volatile
    var interval: String? = null

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    /** Serves [content] as version [version] of a config; type 1 database, 2 file, 3 a zip archive of a directory's files. */
    fun put(productId: String, configId: String, version: Int, type: Int, content: ByteArray) {
        products.computeIfAbsent(productId) { ConcurrentHashMap() }[configId] = Config(version, type, content)
    }

    fun start() = apply {
        server.createContext("/") { exchange ->
            val segments = exchange.requestURI.path.trim('/').split('/')
            val configs = products[segments[0]]
            val body = when {
                configs == null || segments.size != 2 -> null
                segments[1] == "list" -> (configs.map { "${it.key} ${it.value.version}\n" } +
                        listOfNotNull(interval?.let { "interval $it\n" })).joinToString("").toByteArray()
                else -> configs[segments[1]]?.let { signed(segments[1], it) }
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun signed(configId: String, config: Config): ByteArray {
        val gzip = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(config.content) } }.toByteArray()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(gzip)
            sign()
        }
        val name = configId.toByteArray()
        return ByteArrayOutputStream().also {
            DataOutputStream(it).apply {
                writeShort(0)
                writeShort(0)
                writeInt(Short.SIZE_BYTES + name.size + Int.SIZE_BYTES + Byte.SIZE_BYTES + signature.size)
                writeShort(name.size)
                write(name)
                writeInt(config.version)
                writeByte(config.type)
                write(signature)
                write(gzip)
            }
        }.toByteArray()
    }
}
