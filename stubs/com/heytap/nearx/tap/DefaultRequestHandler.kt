// Stand-in for the OkHttp fork's request handler (com.heytap.nearx.tap): does a GET over HttpURLConnection with the
// dns time config's connect and read timeouts (0 = none).
package com.heytap.nearx.tap

import com.heytap.common.interfaces.RequestHandler
import com.heytap.httpdns.dnsunion.DnsTimeConfig
import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import java.net.HttpURLConnection
import java.net.URL

class DefaultRequestHandler(private val timeConfig: DnsTimeConfig) : RequestHandler {
    override fun doRequest(req: NetRequest): NetResponse {
        val connection = URL(req.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeConfig.connectTimeout.toInt()
            connection.readTimeout = timeConfig.readTimeout.toInt()
            val code = connection.responseCode
            val body = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            return NetResponse(code, body ?: ByteArray(0))
        } finally {
            connection.disconnect()
        }
    }
}
