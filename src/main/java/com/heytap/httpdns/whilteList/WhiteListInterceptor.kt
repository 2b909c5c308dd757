package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.common.bean.LookupResponse
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.httpdns.env.HttpDnsCodes

/**
 * Marks a lookup for DnsCombineInterceptor: force-local when a GSLB command set local DNS for the
 * host, else the in-whitelist flag when the host is listed.
 */
class WhiteListInterceptor(private val whiteListManager: WhiteListManager, private val logger: Logger) : LookupInterceptor {
    override fun intercept(chain: LookupInterceptor.Chain): LookupResponse {
        val request = chain.request()
        val host = request.address().host
        // Force-local is checked first. A listed host with the force-local flag gets only that
        // flag.
        if (whiteListManager.deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)) {
            request.putBoolean(HttpDnsCodes.getForceLocalCode(), true)
        } else if (whiteListManager.contains(host)) {
            request.putBoolean(HttpDnsCodes.getHostInWhiteListCode(), true)
        }
        // contains is asked again only for the log.
        logger.d("WhiteListInterceptor", "$host whitelisted: ${whiteListManager.contains(host)}")
        return chain.proceed(request)
    }
}
