/*
 * Resolves host names through per-host AllnetSubHandler instances and reports reachability
 * results, all behind a process-wide singleton that create builds once. The static lookup and
 * notify forward to that instance and return null or do nothing until it exists. A lookup passes
 * the enabled, non-empty, non-IP and global-switch checks, reuses or creates the host's
 * sub-handler, runs its lookup with the configured credentials, and drops the handler once it is
 * no longer in use. Each returned IpInfo then gets an InetAddress. Results are reported on the
 * device I/O executor to both the caller's handler and the shared static gslbHandler.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.util.DefaultValueUtils
import com.heytap.common.util.IpUtil
import com.heytap.httpdns.AllnetDnsResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.EnvVariant
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

class AllnetDnsLogic(
    private val envVariant: EnvVariant,
    private val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetDnsConfig
) {
    /**
     * Context, logger and executor are read from deviceResource only on first use, and Kotlin's
     * default lazy synchronizes that first read.
     */
    private val contextLazy = lazy { deviceResource.context.applicationContext }

    private val loggerLazy = lazy { deviceResource.logger }

    private val executorLazy = lazy { deviceResource.ioExecutor }

    private fun getContext(): Context {
        return contextLazy.value
    }

    private fun getLogger(): Logger {
        return loggerLazy.value
    }

    private fun getExecutor(): ExecutorService {
        return executorLazy.value
    }

    /**
     * Keyed by host; an entry stays only while its handler is still in use after a lookup, so an
     * idle host starts with a new handler.
     */
    private val subHandlers = ConcurrentHashMap<String, AllnetSubHandler>()

    init {
        // An empty appId or appSecret aborts construction with IllegalArgumentException, which
        // create lets propagate, so no instance is stored.
        if (allnetDnsConfig.appId.isEmpty()) {
            throw IllegalArgumentException("appId cannot be null")
        }
        if (allnetDnsConfig.appSecret.isEmpty()) {
            throw IllegalArgumentException("appSecret cannot be null")
        }
        getLogger().debug(logTag, "init. appId:${allnetDnsConfig.appId}")
    }

    private val enabled = envVariant.isEnabled()

    /**
     * Returns 1 only when both the environment flag and the shared globalEnabled switch are on,
     * otherwise 0.
     */
    private fun getSwitchState(): Int {
        if (!enabled) {
            return 0
        }
        return if (globalEnabled) {
            1
        } else 0
    }

    private fun querySubHandler(host: String, url: String, retryAfterRefresh: Boolean): List<IpInfo>? {
        if (!globalEnabled) {
            return null
        }

        val handler: AllnetSubHandler
        // One get decides, so a handler removed meanwhile by another thread is never read as null.
        // Two threads may each create a handler for the same host, and the later put replaces the
        // earlier one.
        val existing = subHandlers[host]
        if (existing != null) {
            handler = existing
            getLogger().debug(logTag, "get exist sub($host)")
        } else {
            handler = AllnetSubHandler(host, envVariant, deviceResource, httpDnsDao)
            subHandlers[host] = handler
            getLogger().debug(logTag, "create sub($host)")
        }

        // A null result from the handler is passed straight back to lookupHost.
        val ipInfoList =
            handler.lookup(url, retryAfterRefresh, allnetDnsConfig.appId, allnetDnsConfig.appSecret)

        // release the sub handler once no lookup is using it any more
        if (!handler.isInUse()) {
            handler.release()
            // Dropping the entry after release means the next lookup for this host builds a new
            // handler instead of reusing a released one.
            subHandlers.remove(host)
            getLogger().debug(logTag, "sub ($host) cache release")
        } else {
            getLogger().debug(logTag, "sub($host) still in the cache")
        }
        return ipInfoList
    }

    /**
     * Each guard returns null before any sub-handler is touched, and a host that is already an IP
     * literal needs no lookup.
     */
    private fun lookupHost(
        host: String,
        url: String,
        retryAfterRefresh: Boolean
    ): List<IpInfo>? {
        if (!enabled) {
            return null
        }
        if (host.isEmpty()) {
            getLogger().verbose(logTag, "ignore empty host. url:$url")
            return null
        }

        if (!globalEnabled) {
            getLogger().debug(logTag, "allnet global disabled. ignore host:$host")
            return null
        }

        if (IpUtil.isIp(host)) {
            getLogger().verbose(logTag, "ignore ip. host($host)")
            return null
        }

        val ipInfoList = querySubHandler(host, url, retryAfterRefresh) ?: return null
        // Entries are filled in place; one whose ip is neither IPv4 nor IPv6 stays in the list
        // without an address, and an empty list is returned as is.
        for (ipInfo in ipInfoList) {
            resolveInetAddress(ipInfo)
        }
        if (ipInfoList.size > 0) {
            getLogger().info(logTag, "lookup ext dns $ipInfoList")
        }
        return ipInfoList
    }

    /**
     * Runs on the I/O executor so the caller does not wait; both handlers get identical arguments,
     * each is skipped when null, and a null error message is sent as an empty string.
     */
    private fun dispatchResult(
        handler: AllnetGslbHandler?,
        method: String,
        ip: String,
        result: AllnetDnsResult
    ) {
        getExecutor().execute {
            handler?.notify(
                getContext(),
                method,
                ip,
                result.isReachable(),
                result.isFromCache(),
                DefaultValueUtils.orEmpty(result.getErrorMessage())
            )
            gslbHandler?.notify(
                getContext(),
                method,
                ip,
                result.isReachable(),
                result.isFromCache(),
                DefaultValueUtils.orEmpty(result.getErrorMessage())
            )
        }
    }

    /**
     * The companion notify passes its url here as method, and an empty value is dropped.
     */
    private fun notifyResult(
        handler: AllnetGslbHandler?,
        method: String,
        ip: String,
        result: AllnetDnsResult
    ) {
        if (!enabled) {
            return
        }
        if (method.isEmpty()) {
            return
        }
        dispatchResult(handler, method, ip, result)
    }

    /**
     * IPv4 bytes are paired with ipInfo.host through getByAddress, so no DNS query is made. An
     * IPv6 literal is parsed by getByName. Either way a one-element list is stored, and other
     * strings leave ipInfo untouched.
     */
    private fun resolveInetAddress(ipInfo: IpInfo) {
        try {
            val inetAddresses: CopyOnWriteArrayList<InetAddress>
            if (IpUtil.isIpv4(ipInfo.ip)) {
                val address = InetAddress.getByAddress(ipInfo.host, IpUtil.toBytes(ipInfo.ip))
                ipInfo.inetAddress = address
                inetAddresses = CopyOnWriteArrayList(listOf(address))
            } else if (IpUtil.isIpv6(ipInfo.ip)) {
                val address = InetAddress.getByName(ipInfo.ip)
                ipInfo.inetAddress = address
                inetAddresses = CopyOnWriteArrayList(listOf(address))
            } else {
                return
            }
            ipInfo.inetAddressList = inetAddresses
        } catch (e: UnknownHostException) {
            getLogger().error(logTag, "create inetAddress fail ${ipInfo.ip}")
        }
    }

    /**
     * Process-wide state shared by every caller: the singleton, the reporting gslbHandler, the
     * region and the globalEnabled switch.
     */
    companion object {
        private var gslbHandler: AllnetGslbHandler? = null

        private var region = ""

        private var globalEnabled = true

        private const val logTag = "AllnetHttpDnsLogic"

        private var instance: AllnetDnsLogic? = null

        fun getCoreSwitchState(): Int {
            return DefaultValueUtils.orZero(instance?.getSwitchState())
        }

        fun create(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService,
            deviceResource: DeviceResource
        ): AllnetDnsLogic? {
            if (context == null) {
                return null
            }

            // Double-checked locking: only the first call with a non-null context builds the
            // instance. Later calls return it unchanged and ignore their region, appId and
            // appSecret.
            if (instance == null) {
                synchronized(AllnetDnsLogic::class.java) {
                    if (instance == null) {
                        setRegion(region)
                        context.getSharedPreferences("allnetHttpDnsInstance", Context.MODE_PRIVATE)
                        // The environment gets the region upper-cased with the default locale, so
                        // "cn" becomes "CN", while the config keeps it as given.
                        instance = AllnetDnsLogic(
                            EnvVariant(EnvType.RELEASE, region.uppercase(Locale.getDefault())),
                            HttpDnsDao.create(context),
                            deviceResource,
                            AllnetDnsConfig(true, region, appId, appSecret)
                        )
                    }
                }
            }

            return instance
        }

        fun lookup(host: String, url: String, retryAfterRefresh: Boolean): List<IpInfo>? {
            return instance?.lookupHost(host, url, retryAfterRefresh)
        }

        fun notify(
            handler: AllnetGslbHandler?,
            url: String, ip: String, result: AllnetDnsResult
        ) {
            instance?.notifyResult(handler, url, ip, result)
        }

        /**
         * True only when an instance exists, its config has a local DNS filter and that filter
         * answers true.
         */
        fun isForceLocal(context: Context, host: String, port: Int, url: String) =
            instance?.allnetDnsConfig?.localDnsFilter?.isForceLocal(context, host, port, url) == true

        fun setRegion(value: String) {
            region = value
        }

        /**
         * With no gslbHandler, or a null answer from it, false is returned.
         */
        fun dispatchCommand(context: Context?, gslbUrl: String?, allnetVersion: Int?, cmd: String?): Boolean {
            return gslbHandler?.dispatchCommand(context, gslbUrl, allnetVersion, cmd) ?: false
        }
    }
}
