/*
 * Holds the retry and eviction decisions for the request pipeline. buildRetryRequest turns a 389
 * or 399 response into a follow-up request, and for 399 it marks the request's RequestAttachInfo
 * so that selectRetryRoutes later points the routes at the IP from the TAP-RETRY-IP header.
 * Counters in RequestAttachInfo limit each of those two paths to one retry. shouldRetry counts
 * connection-level retries against the larger of two per-host limits. The evict helpers drop
 * pooled connections after failures or 5xx responses, and the redirect and retry flags let
 * per-request attach info override client settings.
 */
package com.heytap.okhttp.dns

import com.heytap.common.bean.BooleanFlag
import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.interfaces.HostRetryHandler
import com.heytap.common.util.DefaultValueUtils
import com.heytap.common.util.IpUtil
import com.heytap.common.util.RandomUtil
import com.heytap.nearx.okhttp.extension.util.RequestAttachUtil
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.HeaderProvider
import com.heytap.nearx.tap.RouteException
import com.heytap.nearx.tap.RouteSelector
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.taphttp.core.HeyCenter

import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * Retry and connection eviction helpers for requests.
 */
class RetryHelper {

    companion object {

        /**
         * Returns the request to send next, or null for no retry. A null center, allocation or
         * route only skips logging, the host refresh, connection clearing or the Last-Ip header.
         */
        @JvmStatic
        fun buildRetryRequest(
                center: HeyCenter?,
                streamAllocation: StreamAllocation?,
            route: Route?, userResponse: Response
        ): Request? {
            val logger = center?.getLogger()
            val request = userResponse.request()
            val retrypolicy = center?.getComponent(HostRetryHandler::class.java)
            val responseCode: Int = userResponse.code()
            var builder:Request? = null;
            // For 389 the host is refreshed through HostRetryHandler, and then the same request is
            // sent once more.
            if (responseCode == 389) {

                retrypolicy?.let {handler ->
                    handler.refreshHost(request.url().host())
                }

                var attachInfo: RequestAttachInfo?

                    attachInfo =
                        request.tag(RequestAttachInfo::class.java)

                val retryCount =
                    attachInfo?.hostRetryCount

                retryCount?.let {
                    // builder is still null here, so a second 389 ends retrying. Example: the
                    // first 389 sees count 0, sets it to 1 and retries; the next 389 sees 1 and
                    // returns null.
                    if ( DefaultValueUtils.orZero(it.count)> 0) {
                        logger?.error("RetryStub", "389 retry just only once")
                        return builder
                    }
                }

                // Without an attach info tag there is no counter, so nothing is recorded and the
                // check above has nothing to compare.
                retryCount?.count = 1

                // Clearing the allocation's connection keeps the resent request from being bound
                // to the connection that returned this status.
                streamAllocation?.clearConnection()
                logger?.debug(
                    "RetryStub", "$responseCode code clear the connection"
                )
                return request
            }  else if (responseCode == 399) {
                // Recording 399 in the attach info is what makes selectRetryRoutes rebind routes
                // for this request.
                request.tag(RequestAttachInfo::class.java)?.responseCode = responseCode

                val ip = userResponse.header("TAP-RETRY-IP")


                // The header may hold several comma-separated IPs; only one valid entry is kept.
                val pick = pickRetryIp(ip)

                var nextRequestBuilder = request.newBuilder()

                if (!pick.isNullOrEmpty()) {
                    // Last-Ip carries the address of the route that just answered, when it is
                    // known.
                    route?.socketAddress()?.address?.hostAddress?.let {
                        nextRequestBuilder.header(
                            "Last-Ip",
                            it
                        )
                    }
                    // This replaces the server's list with the single picked IP, which
                    // selectRetryRoutes then reads.
                    nextRequestBuilder.header("TAP-RETRY-IP", pick)
                }
                // MAX-RETRY is set even when no IP could be picked.
                nextRequestBuilder.header("MAX-RETRY", "TRUE")
                streamAllocation?.clearConnection()
                logger?.debug(
                    "RetryStub", "$responseCode code clear the connection"
                )
                return nextRequestBuilder.build()

            }
            // Any other status code means no retry.
            return null
        }

        /**
         * Acts only on requests whose attach info holds 399. Returns a selection whose routes use
         * the first IP in TAP-RETRY-IP, or null so the caller keeps its normal routes.
         */
        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun selectRetryRoutes(
            request: Request,
            routeSelection: RouteSelector.Selection?,
            route: Route?
        ): RouteSelector.Selection? {
            if(request.tag(RequestAttachInfo::class.java)?.responseCode == 399) {
                val ip = request.header("TAP-RETRY-IP")
                val attachInfo =
                    request.tag(RequestAttachInfo::class.java)

                val retryCount =
                    attachInfo?.ipRetryCount
                // A second pass for the same request throws instead of returning, which ends the
                // IP retry.
                if (retryCount != null && (retryCount.count > 0)) {
                    throw InterruptedIOException("399 cant't retry more than once")
                }
                retryCount?.count = 1
                //retry
                var retryRoutes: List<Route>? = null
                if (ip != null) {
                    val split = ip.split(Regex(","))
                    if (split != null) {
                        val firstIp = split.firstOrNull()
                        if (firstIp != null && IpUtil.isIp(firstIp)) {
                            // Each route in the existing selection is rebound, keeping its proxy
                            // and port. Without a selection, only the current route is used.
                            if (routeSelection?.all != null) {
                                retryRoutes =
                                    routeSelection.all.map { rebindRoute(it, firstIp) }
                            } else if (route != null) {
                                //强行返回 route
                                retryRoutes = listOf(rebindRoute(route, firstIp))

                            }
                        }
                    }
                }

                // If no route could be built, the result is null rather than an empty selection.
                return if (retryRoutes == null || retryRoutes.isEmpty()) {
                    null
                } else {
                    RouteSelector.Selection(retryRoutes)
                }
            }
            return null;
        }

        @Throws(UnknownHostException::class)
        private fun rebindRoute(route: Route, newIp: String): Route {
            val addr = route.address()
            val host = addr.url().host()
            var proxy = route.proxy()
            var socketAddress = route.socketAddress()
            if (proxy.type() == Proxy.Type.DIRECT) {
                // 直接连接时才能生效
                val address = when {
                    // getByAddress keeps the original host name on the new IPv4 address.
                    IpUtil.isIpv4(newIp) -> InetAddress.getByAddress(
                        host,
                        IpUtil.toBytes(newIp)
                    )
                    // getByName on an IPv6 literal parses it without a DNS lookup.
                    IpUtil.isIpv6(newIp) ->
                        InetAddress.getByName(newIp)
                    else -> null
                }
                socketAddress = InetSocketAddress(address, socketAddress.port)
                //修改 ip 之后创建新的 Route
                return Route(route.address(), proxy, socketAddress)
            }
            // Routes through a proxy are returned unchanged.
            return route
        }

        private fun pickRetryIp(ip: String?): String? {
            // Returns null for null or empty input, or when no entry passes the IP check.
            // Otherwise the index comes from RandomUtil.nextInt over the valid entries.
            return if (ip.isNullOrEmpty()) {
                null
            } else ip
                .split(",")
                .filter { IpUtil.isIp(it) && it.trim().isNotEmpty() }
                .takeIf { it.isNotEmpty() }?.let { it[RandomUtil.nextInt(it.size)] }
        }

        @JvmStatic
        fun evictOnServerError(
            response: Response?,
            client: OkHttpClient,
            address: Address?
        ) {
            // Any status of 500 or above with a known address evicts the pool's connections to
            // that address.
            if (response != null && response.code() >= 500 && address != null) {
                client.connectionPool().evict(address)
            }
        }

        @JvmStatic
        fun evictOnFailure(
            exception: Exception,
            client: OkHttpClient,
            allocation: StreamAllocation?
        ) {
            // Only RouteException or IOException causes eviction, and only when the allocation has
            // an address.
            if (exception is RouteException || exception is IOException) {
                allocation?.address?.let { address ->
                    client.connectionPool().evict(address)
                }
            }
        }

        @JvmStatic
        fun shouldRetry(
            center: HeyCenter?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            // Only exceptions whose message contains "connect", or an UnknownHostException, are
            // considered; all others return false.
            if ((exception.message?.contains("connect") == true ||
                        exception is UnknownHostException)
            ) {
                val logger = center?.getLogger()
                val request = chain.request()

                val retryTime = RequestExtFunc.getRetryTime(request)


                // The per-host limit from HostRetryHandler, or null when no handler is registered.
                val maxRetryTime = center?.getComponent(HostRetryHandler::class.java)?.let { maxRetryAware ->
                        request.url().host().let { host ->
                            maxRetryAware.maxRetryTimes(host)
                        }
                    }

                // The per-host limit from the HeaderProvider, which ComponentInitializer registers
                // when a cloud product ID is set.
                val cloudMaxRetryTime =
                    (center?.getComponent(HeaderProvider::class.java)?.let { headerHelper ->
                        request.url().host().let { host ->
                            headerHelper.retryTimes(host)
                        }
                    })

                // If both limits exist, the larger wins; if only one exists, it is used; with
                // neither, the limit is 0 and there is no retry. Example: limits 2 and 1 give 2,
                // so retryTime 0 and 1 retry while 2 stops.
                val max = if (maxRetryTime != null && cloudMaxRetryTime != null) {
                    Math.max(maxRetryTime, cloudMaxRetryTime)
                } else {
                    maxRetryTime ?: cloudMaxRetryTime ?: 0
                }
                val retry = retryTime < max
                return if (retry) {
                    // The count is stored on the request before returning true, so the next
                    // failure sees the new value.
                    RequestExtFunc.setRetryTime(
                        request, retryTime + 1
                    )
                    logger?.debug(
                        "RetryStub Custom",
                        "enterRetry start ,number ${retryTime + 1} of retry times , url is " + request.url()
                    )
                    RequestExtFunc.setRetryStatus(request)
                    true
                } else {
                    false
                }

            }
            return false
        }

        @JvmStatic
        fun shouldFollowRedirects(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // BooleanFlag.NONE or a missing tag falls back to the client's redirect setting.
            return if (attachInfo != null && attachInfo.followRedirects != BooleanFlag.NONE) {
                attachInfo.followRedirects == BooleanFlag.TRUE
            } else {
                client.followRedirects()
            }
        }


        @JvmStatic
        fun shouldFollowRedirectsSecondary(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // Same three-state override as shouldFollowRedirects, but for the client's SSL
            // redirect setting.
            return if (attachInfo != null && attachInfo.followSslRedirects != BooleanFlag.NONE) {
                attachInfo.followSslRedirects == BooleanFlag.TRUE
            } else {
                client.followSslRedirects()
            }
        }

        @JvmStatic
        fun shouldRetryConnection(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            // Reads the attach info through RequestAttachUtil rather than through request.tag as
            // the other helpers do.
            val retryFlag = RequestAttachUtil.attachInfo(request)?.retryOnConnectionFailure
            return if (retryFlag != null && retryFlag != BooleanFlag.NONE) {
                retryFlag == BooleanFlag.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }

    }

}
