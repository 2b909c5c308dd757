/*
 * Connects the HTTP DNS subsystem to HeyCenter. The constructor builds the device resource, the
 * server host manager and the whitelist manager. When domain units or all-net DNS are enabled, it
 * also builds the union logic and its lookup interceptor. It then registers a request-header hook
 * and a response-header hook. Outgoing requests get TAP-SET, GSLB and Route-Data headers from
 * buildRequestHeaders, and TAP-GSLB / TAP-GSLB-KEY response headers flow back through
 * updateGslbHeaders. Connection outcomes from markConnectResult update per-IP success or failure
 * state, are saved through the DAO and can trigger a background re-resolution. When both features
 * are off, dnsUnionLogic stays null, so the delegating methods fall back to false, null or 0.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.TaskExecutor
import com.heytap.common.bean.DnsType
import com.heytap.common.interfaces.HostRetryHandler
import com.heytap.common.interfaces.HttpDnsService
import com.heytap.common.interfaces.IpAddressChecker
import com.heytap.common.interfaces.RequestHeaderHandler
import com.heytap.common.interfaces.ResponseHeaderInterceptor
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.util.DefaultValueUtils
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.allnet.AllnetDnsLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.dnsunion.DnsCombineInterceptor
import com.heytap.httpdns.dnsunion.DnsUnionLogic
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.gslb.GslbCommandHandler
import com.heytap.httpdns.serverHost.ServerHostHelper
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.serverHost.ServerHostProvider
import com.heytap.httpdns.whilteList.WhiteListInterceptor
import com.heytap.httpdns.whilteList.WhiteListManager
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.TraceReporter
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ExecutorService

class HttpDnsManager(
    private val heyCenter: HeyCenter,
    envVar: EnvVariant,
    httpDnsConfig: HttpDnsConfig,
    allnetDnsConfig: AllnetDnsConfig,
    httpDnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val traceReporter: TraceReporter?,
    ioExecutor: ExecutorService?
) : HttpDnsService, HostRetryHandler {

    companion object {
        @Volatile
        private var executorHolder: TaskExecutor<String>? = null

        /**
         * Double-checked locking on the volatile field makes every HttpDnsManager share one
         * TaskExecutor. The first caller's executor is the one wrapped, and executors passed by
         * later callers are ignored.
         */
        fun obtainExecutorHolder(requestExecutor: ExecutorService): TaskExecutor<String>? {
            if (executorHolder == null) {
                synchronized(HttpDnsManager::class.java) {
                    if (executorHolder == null) {
                        executorHolder = TaskExecutor.create(requestExecutor)
                    }
                }
            }
            return executorHolder
        }
    }

    private val envVar: EnvVariant

    private val httpDnsConfig: HttpDnsConfig

    private val allnetDnsConfig: AllnetDnsConfig

    private val requestExecutor: ExecutorService?

    private val gslbCommandHandler: Lazy<GslbCommandHandler>

    private val httpDnsDao: HttpDnsDao

    private val deviceResource: DeviceResource

    private var domainUnitManager: DomainUnitManager? = null

    private val whitelistManager: WhiteListManager

    private var serverHostManager: ServerHostManager?

    private var dnsListManager: DnsListManager? = null

    private var dnsUnionLogic: DnsUnionLogic? = null

    init {
        this.envVar = envVar
        this.httpDnsConfig = httpDnsConfig
        this.allnetDnsConfig = allnetDnsConfig
        this.requestExecutor = ioExecutor
        this.httpDnsDao = httpDnsDao
        // The component is forced non-null, so construction throws NullPointerException when no
        // IDeviceInfo component is registered with HeyCenter.
        val deviceInfo = heyCenter.getComponent(IDeviceInfo::class.java)!!
        val httpStatisticsHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        // When ioExecutor is null, the HeyCenter IO pool is used. The same fallback is used for
        // AllnetDnsLogic.create below.
        this.deviceResource = DeviceResource(
            heyCenter.getContext(),
            heyCenter.getLogger(),
            spConfig, deviceInfo,
            this.requestExecutor ?: HeyCenter.getIOExcPool()
        )
        this.serverHostManager = ServerHostManager(
            envVar, httpDnsConfig, deviceResource,
            httpDnsDao, httpStatisticsHelper
        )
        // The provider is declared lazy, but the WhiteListManager construction right below reads
        // its value, so it is created during init. DnsUnionLogic later reuses that same instance.
        val serverHostProvider = lazy {
            ServerHostProvider(
                this.envVar,
                this.deviceResource.logger,
                this.traceReporter,
                ServerHostHelper.resolveServerHost(this.envVar, this.serverHostManager),
                this.deviceResource
            )
        }
        this.whitelistManager = WhiteListManager(
            envVar, httpDnsConfig, deviceResource, httpDnsDao,
            serverHostProvider.value, httpStatisticsHelper
        )
        // The whitelist load is only queued on the IO executor, so the constructor returns before
        // the load finishes.
        deviceResource.ioExecutor.execute {
            this.whitelistManager.loadWhiteList(this.httpDnsConfig.whiteListUrl)
        }
        heyCenter.addLookupInterceptors(WhiteListInterceptor(this.whitelistManager, heyCenter.getLogger()))
        // Union logic, the combine interceptor, domainUnitManager and dnsListManager exist only
        // when at least one of these two features is on. Otherwise they stay null. Note that
        // setRegion is also called when only domain units are enabled.
        if (httpDnsConfig.domainUnitEnable || allnetDnsConfig.allNetHttpDnsEnable) {
            dnsUnionLogic = DnsUnionLogic(
                envVar, httpDnsConfig, deviceResource, httpDnsDao,
                serverHostProvider.value, httpStatisticsHelper
            )
            AllnetDnsLogic.setRegion(envVar.region)
            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    dnsUnionLogic!!,
                    heyCenter.getLogger(),
                    httpDnsConfig.domainUnitEnable,
                    allnetDnsConfig.allNetHttpDnsEnable,
                    allnetDnsConfig.localDnsFilter
                )
            )
            domainUnitManager = DomainUnitManager(httpDnsConfig, deviceResource, httpDnsDao, httpStatisticsHelper)
            dnsListManager = DnsListManager(httpDnsConfig, deviceResource, httpDnsDao)
        }
        // The all-net engine is created only when all-net DNS is enabled, whatever the domain-unit
        // setting is.
        if (allnetDnsConfig.allNetHttpDnsEnable) {
            AllnetDnsLogic.create(
                deviceResource.context, envVar.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                this.requestExecutor ?: HeyCenter.getIOExcPool(),
                deviceResource
            )
        }
        // Both hooks delegate to this manager's public methods, so requests made through HeyCenter
        // reach buildRequestHeaders and updateGslbHeaders.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderHandler {
            override fun handleRequestHeader(url: String): Map<String, String> {
                return this@HttpDnsManager.buildRequestHeaders(url)
            }
        })
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun handleResponseHeader(url: String, headerGet: (String) -> String?) {
                this@HttpDnsManager.updateGslbHeaders(url, headerGet)
            }
        })
        // The handler takes this manager, so it is created lazily on first use. First use comes
        // from header building or handling, or from getGslbCommandHandler.
        gslbCommandHandler = lazy { GslbCommandHandler(this) }
    }

    override fun removeFromWhiteList(host: String) {
        whitelistManager.remove(host)
    }

    fun refreshHost(host: String, enableHeader: Boolean): Boolean {
        // Returns false without any lookup when union logic was not created.
        return dnsUnionLogic?.refreshHost(host, false, enableHeader, false) ?: false
    }

    /** A server asked for a fresh lookup (HTTP 389). */
    override fun refreshHost(host: String) {
        refreshHost(host, false)
    }

    /** A failed connect may be retried once per further IP the host has. */
    override fun maxRetryTimes(host: String) =
        (dnsUnionLogic?.getAddressInfo(host)?.ipList?.flatMap { it.inetAddressList.orEmpty() }?.distinct()?.size ?: 1) - 1

    /** Start-up work on the pool (InitTask): refreshes the stored whitelisted hosts ahead of their first lookup. */
    fun prepare() {
        // Each stored whitelist host is refreshed without headers. When union logic is null, every
        // call just returns false.
        httpDnsDao.getWhiteList().forEach { refreshHost(it, false) }
    }

    fun clearWhiteList() {
        whitelistManager.clear()
    }

    fun isWhiteListed(host: String): Boolean {
        return whitelistManager.contains(host)
    }
    /**
     * Returns null when union logic is absent, so buildRequestHeaders then keeps an empty TAP-SET.
     */
    fun resolveDnUnitSet(host: String): String? {
        return dnsUnionLogic?.getDomainUnitSet(host)
    }

    /**
     * The two headers are handled independently, and either one may be missing. Reading TAP-GSLB
     * creates the lazy command handler if it does not exist yet.
     */
    fun updateGslbHeaders(url: String, headerGet: (String) -> String?) {
        val header = headerGet("TAP-GSLB")
        if (null != header) {
            gslbCommandHandler.value.handleGslbHeader(url, header)
        }
        val newKey = headerGet("TAP-GSLB-KEY")
        if (null != newKey) {
            deviceResource.saveTapGslbKey(newKey)
        }
    }

    fun buildRequestHeaders(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val result = mutableMapOf<String, String>()
        if (!isForceLocalDns(host)) {
            result["TAP-SET"] = ""

            val set = resolveDnUnitSet(host)
            if (set != null) {
                if (set != DomainUnitManager.defaultDnUnitSet()) {
                    result["TAP-SET"] = set
                }
            }
        }
        // putAll runs after TAP-SET is set, so a TAP-SET key returned by the GSLB handler would
        // overwrite it. Route-Data is always set last.
        result.putAll(gslbCommandHandler.value.buildHeaders(host))
        result["Route-Data"] = buildRouteData()
        return result
    }

    override fun markConnectResult(
        host: String,
        port: Int?,
        connIp: String,
        success: Boolean,
        errorMsg: String
    ) {
        // Only whitelisted hosts have their IP results tracked. For all other hosts, the call does
        // nothing.
        if (!isWhiteListed(host)) {
            return
        }
        // When there is no union logic or no cached entry, a new AddressInfo tagged with the
        // current carrier is used. The background availability check below then works on it.
        val addressInfo = dnsUnionLogic?.getAddressInfo(host) ?: AddressInfo(
            host, DnsType.TYPE_HTTP.value(), DefaultValueUtils.orEmpty(deviceResource.deviceInfo.carrier)
        )
        val currentCarrier = deviceResource.deviceInfo.carrier
        val dnSet = DefaultValueUtils.orEmpty(dnsUnionLogic?.getDomainUnitSet(host))
        val matchedIps = addressInfo.ipList
            .filter { ipInfo ->
                val ipList = ipInfo.inetAddressList?.map { it.hostAddress }
                ipInfo.carrier.contains(currentCarrier) && ipList != null && ipList.contains(connIp)
            }
            .filter { ipInfo -> port == null || port == ipInfo.port }
        val relatedInfoList = mutableListOf<IpInfo>()
        for (relatedInfo in matchedIps) {
            // On success, latelyIp is set for each match, so the last match wins. An entry is
            // saved only when markSuccess returns true, while failed entries are always saved.
            if (success) {
                addressInfo.latelyIp = relatedInfo
                if (relatedInfo.markSuccess()) {
                    relatedInfoList.add(relatedInfo)
                    deviceResource.logger.i(
                        "HttpDnsCore", "mark ip success:$relatedInfo"
                    )
                }
            } else {
                relatedInfo.markFailed(1, TimeUtil.currentTimeMillis(), errorMsg)
                deviceResource.logger.w(
                    "HttpDnsCore", "mark IP failed:$relatedInfo"
                )
                relatedInfoList.add(relatedInfo)
            }
        }
        // The save is called even when the list is empty.
        httpDnsDao.saveIpInfos(relatedInfoList)
        // Re-resolution happens off the caller's thread, and only after a failure that leaves the
        // host with no available IP. With refreshOnMiss off, it always refreshes. With
        // refreshOnMiss on, it refreshes only when the host has a non-empty domain unit set.
        deviceResource.ioExecutor.execute {
            if (!addressInfo.isAddressAvailable() && !success) {
                deviceResource.logger.w("HttpDnsCore", "refresh dns dnSet $dnSet for has not available ip info")
                if (!httpDnsConfig.refreshOnMiss || dnSet.isNotEmpty()) {
                    dnsUnionLogic?.refreshAddress(addressInfo, false, false, false)
                }
            }
        }
    }

    override fun reportAllnetResult(
        url: String,
        ip: String,
        dnsType: Int,
        fromCache: Boolean,
        reachable: Boolean,
        error: String
    ) {
        // Only all-net DNS results are handled. The result object is built for every all-net
        // report, but it is passed on only when all-net DNS is enabled.
        if (dnsType == DnsType.TYPE_HTTP_ALLNET.value()) {
            var result = AllnetDnsResult()
            result.setReachable(reachable)
            result.setFromCache(fromCache)
            result.setErrorMessage(error)
            if (allnetDnsConfig.allNetHttpDnsEnable) {
                AllnetDnsLogic.notify(allnetDnsConfig.localDnsFilter, url, ip, result)
            }
        }
    }

    fun updateDnUnit(
        host: String,
        dnUnitSet: String,
        ttl: Long,
        type: String,
        adoptOldResultIfResultIsEmpty: Boolean
    ): Boolean {
        // The && short-circuits, so the host is refreshed only when the domain unit update
        // returned true. Both steps yield false when union logic is null.
        return dnsUnionLogic?.updateDomainUnit(host, dnUnitSet, ttl, type, adoptOldResultIfResultIsEmpty) == true
                && dnsUnionLogic?.refreshHost(host, false, true, false) ?: false
    }
    private fun isForceLocalDns(host: String): Boolean {
        // The flag is read per host, using the key "gslb_force_local_dns_" followed by the host
        // name, and defaults to false.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    /**
     * The check returns the whitelist-active state when dns union is enabled or the whitelist has
     * expired; otherwise it returns false.
     */
    fun checkAllnetEnabled(isDnsUnionEnabled: Boolean, enableHeader: Boolean): Boolean {
        val checkWhiteList = {
            if (isDnsUnionEnabled || whitelistManager.isExpired()) {
                whitelistManager.isWhiteListActive()
            } else {
                false
            }
        }
        // With headers enabled, the check runs synchronously and its answer is returned. Otherwise
        // the check runs on the IO executor, its result is dropped, and the caller always gets
        // false.
        return if (enableHeader) {
            checkWhiteList.invoke()
        } else {
            deviceResource.ioExecutor.execute(InvokeRunnable(checkWhiteList))
            false
        }
    }

    /**
     * With headers enabled, the refresh runs inline and its result is returned. Otherwise the
     * refresh is queued, and the return false exits prefetchHost itself, because it is a non-local
     * return out of let. The elvis false applies only when union logic is null.
     */
    fun prefetchHost(host: String, enableHeader: Boolean): Boolean {
        return dnsUnionLogic?.let {
            if (enableHeader)
                it.refreshHost(host, false, true, true)
            else {
                deviceResource.ioExecutor.execute {
                    it.refreshHost(host, false, true, enableHeader)
                }
                return false
            }
        } ?: false
    }

    override fun resolveDnsFlag(host: String): Int {
        return if (!httpDnsConfig.domainUnitEnable && !allnetDnsConfig.allNetHttpDnsEnable) {
            0
        } else {
            val inetService = HeyCenter.getService(IpAddressChecker::class.java)
            if (httpDnsConfig.domainUnitEnable && isWhiteListed(host)) {
                1
            } else if ((null == inetService || !inetService.verifyAsIpAddress(host))
                && allnetDnsConfig.allNetHttpDnsEnable
            ) {
                AllnetDnsLogic.getCoreSwitchState()
            } else {
                0
            }
        }
    }

    internal fun getDnsUnionLogic(): DnsUnionLogic? = dnsUnionLogic
    fun getServerHostManager(): ServerHostManager? = serverHostManager
    fun getWhiteListManager(): WhiteListManager = whitelistManager
    /**
     * Calling this creates the lazy GSLB command handler if it has not been created yet.
     */
    internal fun getGslbCommandHandler(): GslbCommandHandler = gslbCommandHandler.value
    fun getDeviceResource(): DeviceResource = deviceResource

    private fun buildRouteData() : String {
        val data = StringBuilder().run {
            append("1").append("\u0001")
            append(deviceResource.deviceInfo.productName).append("\u0001")
            append(httpDnsConfig.appId).append("\u0001")
            append(deviceResource.deviceInfo.osVersion).append("\u0001")
            append(deviceResource.deviceInfo.brand).append("\u0001")
            append(httpDnsConfig.productVersion).append("\u0001")
            append(httpDnsConfig.environment).toString()
        }
        val bytes = data.toByteArray(Charsets.UTF_8)
        val base64Str = Base64.encode(bytes, Base64.NO_WRAP)
        return String(base64Str, Charsets.UTF_8)
    }

    /**
     * Wraps the lambda as a Runnable so it can be queued on an executor; the lambda's return value
     * is discarded.
     */
    private class InvokeRunnable(private val innerCall: () -> Any): Runnable {
        override fun run() {
            innerCall()
        }
    }
}
