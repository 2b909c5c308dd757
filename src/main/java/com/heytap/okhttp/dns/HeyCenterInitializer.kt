/*
 * Builds and wires a HeyCenter for an OkHttpClient.Builder from a HeyConfig. init registers
 * process-wide services through HeyCenter.addService and per-center components through
 * regComponent. When tracing is on, it swaps any existing AppTraceInterceptor on the builder for a
 * new one, and it creates the HTTP DNS manager only when either DNS config is enabled. DNS
 * preparation and component setup are handed to an executor, so init returns before they finish.
 * createCloudConfig builds a CloudConfig whose network calls go through the RequestHandler
 * service, so it depends on init having registered that service first.
 */
package com.heytap.okhttp.dns

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IContextInfo
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.iinterface.IExtService
import com.heytap.common.interfaces.HostRetryHandler
import com.heytap.common.interfaces.HttpDnsService
import com.heytap.common.interfaces.RequestHandler
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.iinterface.setUnexpectedCallback
import com.heytap.common.manager.ContextInfo
import com.heytap.common.device.DeviceInfo
import com.heytap.common.manager.StorageNames
import com.heytap.common.util.ProcessUtil
import com.heytap.common.util.DefaultValueUtils
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.isDebug
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.config.IpsConfig
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.ConfigEnv
import com.heytap.nearx.cloudconfig.DeviceRegion
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.util.ExtServiceImpl
import com.heytap.nearx.okhttp.trace.AppTraceInterceptor
import com.heytap.nearx.okhttp.trace.TraceConfigService
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.tap.DefaultRequestHandler
import com.heytap.nearx.tap.DnsConfigService
import com.heytap.nearx.tap.HeaderConfigService
import com.heytap.nearx.tap.QuicConfig
import com.heytap.nearx.tap.TraceSettingProvider
import com.heytap.nearx.tap.Version
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.tool.debug.DebugToolkit
import com.heytap.trace.AppTrace

object HeyCenterInitializer {

    internal val headerConfigCode = "GSLB"
    internal val retryUrlKey = "RetryUrl"
    internal val dnsConfigCode = "Httpdns"

    /**
     * Debug environments map to ConfigEnv.TEST and all others to RELEASE. The region argument only
     * reaches ApkBuildInfo, while the builder's own region is a fresh DeviceRegion. Statistics are
     * sampled at the stat config's ratio.
     */
    private fun buildCloudConfig(
        productId: String,
        region: String,
        apiEnv: EnvType,
        channelId: String,
        builderNum: String,
        logLevel: LogLevel,
        center: HeyCenter,
        config: HttpStatConfig
    ): CloudConfig.Builder {
        // Fails with a cast error if no RequestHandler service is registered, so init must add it
        // before this runs.
        val requestHandler = HeyCenter.getService(RequestHandler::class.java) as RequestHandler
        val requestDelegate = RequestDelegate(requestHandler)
        return CloudConfig.Builder()
            .productId(productId)
            .region(DeviceRegion())
            .apiEnv(if (apiEnv.isDebug()) ConfigEnv.TEST else ConfigEnv.RELEASE)
            .logLevel(logLevel)
            .apkBuildInfo(
                ApkBuildInfo(
                    channelId,
                    builderNum,
                    region
                )
            )
            .statisticHandler(StatisticEventRecorder(config), config.sampleRatio)
            .exceptionHandler(ThrowableLogForwarder(center))
            .networkCallback(requestDelegate)
            .availabilityChecker(AvailabilityChecker())
    }

    /**
     * Returns null with no side effects when the cloud product id is blank. Otherwise it builds
     * the config and registers, on the center, a response-header listener and a request-header
     * provider that are both bound to the new config.
     */
    internal fun createCloudConfig(
        center: HeyCenter,
        config: HeyConfig
    ): CloudConfig? {
        val ipv6Config = config.iPv6Config
        val appTraceConfig = config.appTraceConfig
        val statConfig = config.statConfig

        val apiEnv = config.apiEnv
        val productId =
            config.cloudProductId
        val region =
            config.cloudRegion
        val logLevel = config.logLevel
        val channelId = config.channelId
        val builderNum = config.builderNum
        val heyContext = center.context
        if (!productId.isBlank()) {
            val builder = buildCloudConfig(
                productId,
                region,
                apiEnv,
                channelId,
                builderNum,
                logLevel,
                center,
                statConfig
            )
            // ServiceResolver is built from the IPv6 and trace configs and is registered together
            // with the four config service classes.
            builder.configs(
                ServiceResolver(ipv6Config, appTraceConfig),
                IpsConfig::class.java,
                TraceConfigService::class.java,
                DnsConfigService::class.java,
                HeaderConfigService::class.java
            )
            val newConfig = builder.build(heyContext)
            center.addResponseHeaderInterceptors(
                AppConfVersionListener(newConfig, center, productId)
            )
            center.addRequestHeaderHandle(ConfigHeaderProvider(newConfig))
            return newConfig
        }
        return null
    }

    /**
     * Returns null when config is null or shared preferences cannot be opened, and throws
     * IllegalArgumentException when the config has no context. The RequestHandler added here is
     * what buildCloudConfig casts, so init must run before createCloudConfig.
     */
    fun init(builder: OkHttpClient.Builder, config: HeyConfig?): HeyCenter? {
        if (config == null) {
            return null
        }
        if (config.context == null) {
            throw IllegalArgumentException("ensure you have set correct application Context !!")
        }
        val logger = Logger(config.logLevel)
        if (null != config.logHook) {
            logger.setLogHook(config.logHook!!)
        }
        val center = HeyCenter(config.context, logger)
        logger.i(
            "HeyTap init",
            "config is $config"
        )
        // region Register all component
        HeyCenter.addService(IExtService::class.java, ExtServiceImpl())
        // addService is called on the HeyCenter class rather than on this center, so these
        // registrations are shared; regComponent below registers on this center only.
        HeyCenter.addService(RequestHandler::class.java, DefaultRequestHandler(config.dnsTimeConfig))
        HeyCenter.addService(
            IContextInfo::class.java,
            ContextInfo(config.context, logger)
        )
        // Suffix for the DNS store: an empty appId gives an empty suffix, and appId 42 gives _42.
        val idSuffix = if (config.appId.isEmpty()) config.appId else "_${config.appId}"
        val preferencesProvider = StorageNames(config.context, logger, config.appId)
        val preferences: SharedPreferences
        // If preferences cannot be opened, init logs the error and returns null, and the services
        // added above stay registered.
        try {
            preferences =
                config.context.getSharedPreferences(preferencesProvider.spName(), Context.MODE_PRIVATE)
        } catch (t: Throwable) {
            logger.e("HeyTap init", DefaultValueUtils.orEmpty(t.message))
            return null
        }
        val deviceInfo = DeviceInfo(
            config.context,
            logger,
            DefaultValueUtils.orEmpty(config.heyTapId),
            config.allUseGlsbKey,
            preferences
        )
        center.regComponent(IDeviceInfo::class.java, deviceInfo)
        val httpDnsDao =
            HttpDnsDao.create(
                config.context,
                center.logger,
                preferencesProvider.dbName(),
                idSuffix
            )

        // HttpStatHelper exists only when stats are enabled; CallErrorRecorder and
        // StatEventListenerFactory look it up and receive null otherwise.
        if (config.statConfig.enable) {
            center.regComponent(
                HttpStatHelper::class.java,
                HttpStatHelper(center, config.statConfig, preferences, deviceInfo)
            )
        }

        // endregion

        // use the configured thread pool or the shared io pool
        val ioThreadPool = config.threadPool ?: HeyCenter.ioExcPool

        // use IpSwitcher
        val ipsManager = IpSwitcher.create()
        // The switcher is always created but is attached to this center only when the IPv6
        // switcher is enabled; ComponentInitializer receives it either way.
        if (config.iPv6Config.useIpv6Switcher) {
            ipsManager.attach(center)
        }

        // prepare trace and interceptor
        val trace = if (config.appTraceConfig.isEnabled()) {
            val appTraceConfig = TraceSettingProvider.create(config.cloudProductId, logger)
            val appTrace = AppTrace(appTraceConfig)

            // Removing existing AppTraceInterceptor instances first means repeated init on the
            // same builder leaves exactly one.
            val traceInterceptors = builder.interceptors()
            val iterator = traceInterceptors.iterator()
            while (iterator.hasNext()) {
                if (iterator.next() is AppTraceInterceptor) {
                    iterator.remove()
                }
            }
            builder.addInterceptor(AppTraceInterceptor(logger, appTrace))
            // The trace is the value of this branch and is null when tracing is off; it is passed
            // on to the DNS manager and InitTask.
            appTrace
        } else {
            null
        }

        // httpdns is only set up when httpDnsConfig or extDnsConf is enabled
        if (config.httpDnsConfig.isEnabled() || config.extDnsConf.isEnabled()) {
            // The region comes from httpDnsConfig even when only extDnsConf is enabled.
            val environment =
                EnvVariant(config.apiEnv, config.httpDnsConfig.region())
            val httpDns =
                HttpDnsManager(
                    center,
                    environment,
                    config.httpDnsConfig,
                    config.extDnsConf,
                    httpDnsDao,
                    preferences,
                    trace,
                    ioThreadPool
                )

            // Preparation runs on the pool, so the DNS components registered just below can be
            // looked up before preparation finishes.
            ioThreadPool.execute(
                InitTask(
                    httpDns,
                    config,
                    center,
                    httpDnsDao,
                    preferences,
                    trace,
                    ioThreadPool,
                    logger
                )
            )
            center.regComponent(HttpDnsService::class.java, httpDns)
            center.regComponent(HostRetryHandler::class.java, httpDns)
        }

        // register QuicConfig Component
        if (config.enableQuic) {
            // A failure to construct or register QuicConfig is only logged, and init carries on
            // without that component.
            try {
                center.regComponent(
                    QuicConfig::class.java,
                    QuicConfig()
                )
            } catch (t: Throwable) {
                logger.e("HeyTap init", DefaultValueUtils.orEmpty(t.message))
            }
        }

        // Component setup also runs asynchronously, after the center has already been returned to
        // the caller.
        ioThreadPool.execute(
            ComponentInitializer(
                config,
                center,
                ipsManager,
                logger
            )
        )

        // A null or empty configured user agent falls back to Version.userAgent().
        center.setDefaultUserAgent(config.defUserAgent.takeIf {
            !it.isNullOrEmpty()
        } ?: Version.userAgent())
        if (null != config.unexpectedCallback) {
            center.setUnexpectedCallback(config.unexpectedCallback!!)
        }
        // The debug toolkit starts only in the main process, and only when it is enabled.
        if (ProcessUtil.isMainProcess()) {
            if (DebugToolkit.isEnabled()) {
                DebugToolkit.start()
            }
        }
        return center
    }
}
