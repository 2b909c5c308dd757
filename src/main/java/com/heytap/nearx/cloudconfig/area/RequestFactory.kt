/*
 * Runs one configuration query and shapes its result. The provider for configCode is fetched from
 * CloudConfig on each query, and the query path is chosen by the provider's kind. Iterable results
 * pass through a converter for the query code. The list is then handed to a ResultAdapter, which
 * turns it into the caller's type R. A failing query is logged and the adapter gets an empty list
 * instead. Factory.create returns either a plain RequestFactory or a ConfigObservable.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ParamsTransformer
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 * request工厂
 */
internal open class RequestFactory<T> protected constructor(
    private val cloudConfig: CloudConfig,
    val configCode: String
) {

    protected val tag = "Observable[$configCode]"
    /**
     * Set once the first query carrying params or extra params has had its maps rewritten; later
     * queries on this instance skip that rewrite.
     */
    private val initialized = AtomicBoolean(false)
    // Looked up at each query: a config's type is known only once it is stored.
    private val provider: ConfigProvider<*>
        get() = cloudConfig.getEntityProvider(configCode, 0)

    /** Conversions.  */
    private fun <T> prepareConverter(queryParams: QueryParams, type: Class<T>): Converter<T, Any?>? {
        // May be null; the caller then keeps each entity unconverted.
        val converter = cloudConfig.getConverter(type, queryParams.code())
        // With both maps null or empty, there is nothing to transform, so the flag is left
        // untouched.
        if (queryParams.params().isNullOrEmpty() && queryParams.extraParams().isNullOrEmpty()) {
            return converter
        }
        if (!initialized.get()) {
            // Both maps go through the same converter, and each is rewritten in place inside the
            // QueryParams the caller passed.
            mergeParams(converter, queryParams.params())
            mergeParams(converter, queryParams.extraParams())
            initialized.set(true)
        }
        return converter
    }


    /**
     * Dispatches on the provider's runtime kind. Iterable providers yield CoreEntity items that
     * are converted one by one, while file and collection providers return their configs directly.
     * An unknown provider gives an empty list, and any list is cast unchecked to List<T>.
     */
    protected fun <R> runQuery(queryParams: QueryParams, adapter: ResultAdapter): R? {
        var queryResult: List<T>
        var adaptedResult: R
        try {
            queryResult = when (val provider = provider) {
                is IterableProvider<*> -> {
                    val coreConverter =
                        prepareConverter(queryParams, CoreEntity::class.java)
                    provider.provide<CoreEntity>(queryParams).toList().map {
                        // A null converter, or a conversion that returns null, keeps the raw
                        // CoreEntity in the list.
                        coreConverter?.convert(it) ?: it
                    }
                }
                is FileConfigProvider -> provider.queryConfigs(queryParams)
                is CollectionProvider<*> -> provider.queryConfigs(queryParams)
                else -> emptyList()
            } as List<T>

            cloudConfig.logger.d(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${provider::class.java.simpleName}, \nQueryResult：$queryResult")

            // The adapter decides the final shape, for example a single item or the whole list,
            // from the query params and entities.
            adaptedResult = adapter.adapt<T, R>(queryParams, queryResult) as R
        } catch (e: Exception) {
            cloudConfig.logger.e("Query[$configCode]", "query entities failed , reason is $e")
            // On any exception the adapter still runs, on an empty list, so the caller gets the
            // adapter's empty-shaped result rather than the exception.
            queryResult = emptyList()
            adaptedResult = adapter.adapt<T, R>(queryParams, queryResult) as R
        }
        return adaptedResult
    }

    open fun <R> query(queryParams: QueryParams, adapter: ResultAdapter): R? {
        return runQuery(queryParams, adapter)
    }

    /**
     * Clear-then-putAll keeps the same map object, so the QueryParams holding it sees the
     * transformed entries. Example: {k=v} becomes whatever transform returns, and the old keys are
     * gone. Null or empty maps and converters that are not ParamsTransformer are left alone.
     */
    private fun mergeParams(converter: Any?, map: MutableMap<String, String>?) {
        if (!map.isNullOrEmpty() && converter is ParamsTransformer) {
            val transform = converter.transform(map)
            map.clear()
            map.putAll(transform)
        }
    }

    companion object Factory {

        /**
         * isObservable selects the ConfigObservable subclass; otherwise a plain RequestFactory is
         * returned.
         */
        fun <T> create(
            cloudConfig: CloudConfig,
            configCode: String,
            isObservable: Boolean
        ): RequestFactory<T> {
            return if (isObservable) {
                ConfigObservable<T>(cloudConfig, configCode)
            } else {
                RequestFactory(cloudConfig, configCode)
            }
        }
    }
}
