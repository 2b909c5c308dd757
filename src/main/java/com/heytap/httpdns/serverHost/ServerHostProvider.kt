/*
 * Sends a ServerHostRequest as a GET to each base URL in turn. The response, or null on an I/O
 * error, goes to the request's parser.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.trace.TraceReporter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.TreeMap

interface ServerHostClient {
    fun <T> sendRequest(request: ServerHostRequest<T>): T?
}

/** Sends server-host requests over HTTP to the given hosts (base URLs) in order. */
class ServerHostProvider(
    env: EnvVariant,
    private val logger: Logger,
    traceReporter: TraceReporter?,
    private val hosts: List<String>,
    deviceResource: DeviceResource
) : ServerHostClient {

    override fun <T> sendRequest(request: ServerHostRequest<T>): T? {
        // The first result the check accepts is returned; a rejected one ends the loop unless
        // tryNextHost is set. No hosts, or no accepted result, give null.
        for (host in hosts) {
            val result = request.resultOf(fetch(host, request))
            if (request.isValid(result)) return result
            if (!request.tryNextHost) break
        }
        return null
    }

    private fun fetch(host: String, request: ServerHostRequest<*>): ServerHostResponse? = try {
        // Parameters keep their insertion order; values are URL-encoded as UTF-8, keys are not.
        val query = request.params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val conn = URL("$host${request.path}?$query").openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT
        conn.readTimeout = TIMEOUT
        try {
            val code = conn.responseCode
            val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            // Only the first value of each header is kept, matched case-insensitively; the status
            // line's null key is skipped.
            conn.headerFields.forEach { (k, v) -> if (k != null && v.isNotEmpty()) headers[k] = v[0] }
            // Codes of 400 and above are read from the error stream, which may be null and leave
            // the body null.
            val body = (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }
            ServerHostResponse(code, conn.responseMessage, headers, body)
        } finally {
            conn.disconnect()
        }
    } catch (e: IOException) {
        logger.w(TAG, "$host${request.path} failed: $e")
        null
    }

    companion object {
        private const val TAG = "ServerHostProvider"
        private const val TIMEOUT = 5000
    }
}
