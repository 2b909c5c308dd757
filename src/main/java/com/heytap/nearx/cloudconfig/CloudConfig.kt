package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.ConfigBinder
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.ServiceConfigProvider
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.area.ConfigUrlProvider
import com.heytap.nearx.cloudconfig.area.CountryAreaHost
import com.heytap.nearx.cloudconfig.area.FileCollectionProvider
import com.heytap.nearx.cloudconfig.area.FileConfigProvider
import com.heytap.nearx.cloudconfig.area.FileService
import com.heytap.nearx.cloudconfig.area.IterableProvider
import com.heytap.nearx.cloudconfig.area.RequestCallAdapter
import com.heytap.nearx.cloudconfig.bean.ConfigStates
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.cache.DelayController
import com.heytap.nearx.cloudconfig.cache.DirConfig
import com.heytap.nearx.cloudconfig.delay.loader.CompressedDbLoader
import com.heytap.nearx.cloudconfig.delay.loader.CompressedFileLoader
import com.heytap.nearx.cloudconfig.delay.loader.SignedConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.cloudconfig.storage.prefs.PrefsStore
import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetworkAvailability
import com.heytap.nearx.net.NetworkRequester
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import kotlin.random.Random

/**
 * The cloud config of one product. It keeps a trace per config (starting from the local cache),
 * answers queries through service interfaces ([create]) and, when a newer product version is
 * announced ([updateConfigVersion]), fetches the changed configs from the config server: the list
 * `<url>/<productId>/list` (lines `<configId> <version>`, or `interval <csv>`), then each signed
 * file `<url>/<productId>/<configId>`.
 */
class CloudConfig private constructor(
    private val context: Context,
    private val productId: String,
    env: ConfigEnv,
    private val buildInfo: ApkBuildInfo?,
    @get:JvmName("logger") val logger: Logger,
    private val binder: ConfigBinder,
    private val publicKey: String,
    private val exceptionHandler: ExceptionHandler?,
    private val serviceCodes: Map<Class<*>, String>,
    private val requester: NetworkRequester?,
    private val availability: NetworkAvailability?,
    private val statistic: Pair<StatisticHandler, Int>?
) {
    /**
     * One trace per config id, created on first ask and shared afterwards.
     */
    private val traces = ConcurrentHashMap<String, ConfigTrace>()
    /**
     * Each service method is parsed once and then reused.
     */
    private val methods = ConcurrentHashMap<Method, MethodParams>()
    /**
     * Keyed "code@type", so a config whose type changes gets a new provider.
     */
    private val providers = ConcurrentHashMap<String, ConfigProvider<*>>()
    /**
     * Must exist before init reads the cached configs.
     */
    private val dirConfig = DirConfig(context, env, productId, "", getRegionCode(), logger, env.isTest, "")
    private val delay = DelayController(this)
    /**
     * Prefs keys are per product, e.g. "p1_intervals", so products do not share intervals.
     */
    private val intervalKey = "${productId}_intervals"
    private val lastCheckKey = "${productId}_lastCheck"

    /** Tells observers of a file or directory config its file. */
    val fileService = FileService(this, logger)

    /** Only an instance with a server fetches configs. */
    val isActive: Boolean
        get() = binder.getConfigUrl().isNotEmpty()

    /** Set once a fetch from the server has finished. */
    @Volatile
    var isFired = false
        /**
         * Only checkUpdate sets it, after the whole list has been processed.
         */
        private set

    init {
        // Must run before delay reads saved params at load time.
        PrefsStore.init(context)
        dirConfig.clearOtherConditions()
        // Cached configs start as INIT at their cached version, so checkUpdate downloads only
        // newer versions.
        dirConfig.listCachedConfigs().forEach {
            configTraceFor(it.configId).apply {
                configType = it.type
                configVersion = it.version
                configPath = dirConfig.createPath(it.configId, it.version, it.type)
                state = ConfigStates.INIT
            }
        }
        delay.loadIntervalParams(!env.isTest, intervalKey, lastCheckKey)
        // Bound last, so the binder sees the traces already filled.
        binder.bind(this)
    }

    fun getLogger() = logger

    fun getContext() = context

    fun getRegionCode() = buildInfo?.region ?: ""

    /**
     * computeIfAbsent makes concurrent first asks share one trace.
     */
    fun configTraceFor(configCode: String): ConfigTrace = traces.computeIfAbsent(configCode) { ConfigTrace(it) }

    /**
     * A database config is answered from its rows, a file config from its file, a directory config
     * from its directory, a config not stored with no rows. One provider per config and type, each
     * file-backed one registered with [fileService].
     */
    fun getEntityProvider(configCode: String, version: Int): ConfigProvider<*> = configTraceFor(configCode).let { trace ->
        val key = "$configCode@${trace.configType}"
        providers[key] ?: when (trace.configType) {
            1 -> IterableProvider<CoreEntity>(trace)
            2 -> FileCollectionProvider(trace)
            3 -> FileConfigProvider(trace)
            else -> NO_ROWS
        }.let { providers.putIfAbsent(key, it) ?: it.also(fileService::registerProvider) }
    }

    /** No converters are registered: entities are returned as the providers give them. */
    fun <T> getConverter(type: Class<T>, code: String): Converter<T, Any?>? = null

    fun configVersion() = Pair(productId, dirConfig.productVersion)

    /** The query entry: an implementation of [service] whose methods query its config (code from [Builder.configs], else the method name). */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
        if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray()))
        else methods.computeIfAbsent(method) { methodParams(service, it) }.let { it.adapter.execute(null, it, args ?: arrayOf()) }
    } as T

    private fun methodParams(service: Class<*>, method: Method): MethodParams {
        val handlers = method.genericParameterTypes.mapIndexed { i, type ->
            val annotations = method.parameterAnnotations[i]
            // Only parameters carrying an annotation that CountryAreaHost supports get a handler.
            // The rest get null.
            annotations.firstOrNull { CountryAreaHost.FACTORY.supports(it) }
                ?.let { CountryAreaHost.FACTORY.create<Any?>(this, method, i, type, annotations, it) }
        }.toTypedArray()
        // A return type that no adapter supports fails here with NullPointerException on the first
        // call.
        val adapter = RequestCallAdapter.factory.get(method.genericReturnType, method.annotations, this)!!
        // For example, a service not passed to Builder.configs queries the config named after the
        // method.
        return MethodParams(serviceCodes[service] ?: method.name, handlers, adapter)
    }

    /** A newer product version fetches the changed configs in the background, spread by DelayController. */
    fun updateConfigVersion(version: Int) {
        // Returns at once with no server, a version not newer than the stored one, or a network
        // reported down. Without a checker the network counts as up.
        if (!isActive || version <= dirConfig.productVersion || availability?.isAvailable() == false) return
        // A check refused by DelayController is dropped, not postponed.
        if (delay.isDecentralized() && !delay.canRequest()) return
        // A random wait spreads clients' requests over time.
        val wait = if (delay.isDecentralized()) delay.getRequestDelay() else 0L
        Scheduler.execute {
            try {
                // The sleep blocks the Scheduler thread, not the caller.
                Thread.sleep(wait)
                // Checks run one at a time; one that is no longer newer is skipped.
                synchronized(this) { if (version > dirConfig.productVersion) checkUpdate(version) }
            } catch (e: Exception) {
                logger.e(TAG, "check update failed", e)
                exceptionHandler?.onException("check update failed", e)
            }
        }
    }

    private fun checkUpdate(version: Int) {
        val base = binder.getConfigUrl().trimEnd('/') + "/" + productId
        // The list is read fully and closed before any download starts.
        for (line in fetch("$base/list").bufferedReader().use { it.readLines() }) {
            // For example, "cfg1 12" gives name cfg1 and version 12. Lines without exactly two
            // single-space fields are skipped.
            val (name, value) = line.trim().split(' ').takeIf { it.size == 2 } ?: continue
            if (name == "interval") delay.saveIntervalParams(intervalKey, value)
            else if (value.toInt() > configTraceFor(name).configVersion) download(name, "$base/$name")
        }
        // These run only after every line is handled. If the check fails, productVersion stays old
        // and the same version can be checked again.
        delay.saveLastCheckUpdateTime(lastCheckKey, System.currentTimeMillis())
        dirConfig.productVersion = version
        isFired = true
    }

    private fun download(configId: String, url: String) {
        val result = SignedConfigParser(dirConfig, fetch(url), publicKey) { ConfigTrace(it) }.load()
        val entry = result.config
        val stat = TaskStat(logger, configId)
        val path = when (entry?.type) {
            // A database config counts only when the loader reports success.
            1 -> CompressedDbLoader(dirConfig, result, stat).load().let { if (it.first) it.second else null }
            // A file config counts only when no error was recorded.
            2 -> CompressedFileLoader(dirConfig, result, stat).load().takeIf { stat.error == null }
            // A missing filePath throws inside runCatching, so it is recorded on stat and gives no
            // path.
            3 -> runCatching { unzip(result.filePath!!, dirConfig.createPath(entry.configId, entry.version, 3)) }
                .onFailure { stat.onError(it) }.getOrNull()
            else -> null
        }
        val trace = configTraceFor(entry?.configId ?: configId)
        if (entry == null || path == null) {
            logger.w(TAG, "config $configId not stored")
            // A version that could not be unpacked is not downloaded again.
            entry?.let { dirConfig.markConfigFlag(it.configId, it.version) }
            // A config loaded before keeps its state and data. Only an unloaded one becomes
            // FAILED.
            if (!ConfigStates.isLoaded(trace.state)) trace.state = ConfigStates.FAILED
            return
        }
        // The trace is updated before the provider is notified, so the provider reads the new
        // path.
        trace.configType = entry.type
        trace.configVersion = entry.version
        trace.configPath = path
        trace.state = ConfigStates.UPDATED
        getEntityProvider(trace.configId, entry.version).onConfigChanged(trace.configId, trace.state, productId)
        // sampleRatio 30 records about 30 % of updates. 100 or more records all, and 0 or less
        // records none.
        statistic?.takeIf { Random.nextInt(100) < it.second }?.first?.recordCustomEvent(context, 1, TAG, "config_updated",
            mapOf("config_id" to trace.configId, "version" to "${entry.version}"))
    }

    /** A directory config's content is a zip archive of its files (TapManifest and the items). */
    private fun unzip(source: String, dir: String): String {
        // The file is a zip archive inside gzip.
        ZipInputStream(GZIPInputStream(File(source).inputStream())).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                File(dir, File(entry.name).name).apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
        // The compressed source is deleted only after extraction succeeds.
        File(source).delete()
        return dir
    }

    /**
     * The requester is used when set, with a direct connection when it is missing or returns null.
     * Anything but 200 throws IOException.
     */
    private fun fetch(url: String): InputStream = requester?.execute(NetRequest(url))?.run {
        if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
        body.inputStream()
    } ?: (URL(url).openConnection() as HttpURLConnection).run {
        // Connect and read are each limited to 10 s.
        connectTimeout = 10_000
        readTimeout = 10_000
        if (responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP $responseCode for $url")
        inputStream
    }

    class Builder {
        private var productId = ""
        private var env = ConfigEnv.RELEASE
        private var logLevel = LogLevel.LEVEL_INFO
        private var buildInfo: ApkBuildInfo? = null
        private var exceptionHandler: ExceptionHandler? = null
        /**
         * Without configServer, the system properties are used. An unset property gives no server,
         * so isActive is false.
         */
        private var binder: ConfigBinder = ConfigUrlProvider(System.getProperty("cloudconfig.url", ""))
        private var publicKey = System.getProperty("cloudconfig.key", "")
        private val serviceCodes = HashMap<Class<*>, String>()
        private var requester: NetworkRequester? = null
        private var availability: NetworkAvailability? = null
        private var statistic: Pair<StatisticHandler, Int>? = null

        fun productId(productId: String) = apply { this.productId = productId }
        fun apiEnv(env: ConfigEnv) = apply { this.env = env }
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
        fun apkBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }
        fun exceptionHandler(handler: ExceptionHandler) = apply { exceptionHandler = handler }

        /** The region code comes from ApkBuildInfo; DeviceRegion only names the system properties. */
        fun region(region: DeviceRegion) = this

        /** Config updates are recorded to the handler, sampled at sampleRatio percent. */
        fun statisticHandler(handler: StatisticHandler, sampleRatio: Int) = apply { statistic = handler to sampleRatio }

        /** Configs are fetched through the requester instead of a plain connection. */
        fun networkCallback(requester: NetworkRequester) = apply { this.requester = requester }

        /** No update is checked while the checker says the network is down. */
        fun availabilityChecker(checker: NetworkAvailability) = apply { availability = checker }

        /** The config server and its signing key's public half (X.509, Base64); by default the system properties cloudconfig.url and cloudconfig.key. */
        fun configServer(binder: ConfigBinder, publicKey: String) = apply {
            this.binder = binder
            this.publicKey = publicKey
        }

        fun configs(provider: ServiceConfigProvider, vararg configs: Class<*>) = apply {
            // The code is the first value of configInfo, as text.
            configs.forEach { serviceCodes[it] = provider.configInfo(it).first.toString() }
        }

        fun build(context: Context) = CloudConfig(
            context.applicationContext ?: context, productId, env, buildInfo, Logger(logLevel),
            binder, publicKey, exceptionHandler, serviceCodes, requester, availability, statistic
        )
    }

    private companion object {
        const val TAG = "CloudConfig"

        /** The provider of a config that isn't stored: it has no rows. */
        val NO_ROWS = object : ConfigProvider<Any> {
            override fun queryConfigs(queryParams: QueryParams) = emptyList<Any>()
            override fun onConfigChanged(configId: String, effectState: Int, moduleName: String) {}
        }
    }
}
