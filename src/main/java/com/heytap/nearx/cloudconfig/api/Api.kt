/*
 * Declares the contracts the cloud config is built on: where configs come from and how changes
 * reach them, how values are converted and loaded, where config data is stored on disk, and how
 * errors and stat events leave the library. These are only signatures, with no shared state and no
 * required call order.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.QueryParams

/** Gives the config server's base URL. */
interface ConfigBinder {
    fun getConfigUrl(): String
    fun bind(cloudConfig: CloudConfig)
}

interface ConfigProvider<T> {
    /**
     * FileCollectionProvider and IterableProvider answer this for file and database configs; an
     * empty list means no usable data.
     */
    fun queryConfigs(queryParams: QueryParams): List<T>
    fun onConfigChanged(configId: String, effectState: Int, moduleName: String)
}

interface ConfigService

interface Converter<F, T> {
    fun convert(value: F): T
}

interface ParamsTransformer {
    fun transform(map: Map<String, String>): Map<String, String>
}

interface ConfigReader

interface ConfigLoader<T> {
    fun load(): T
}

interface DataPathProvider {
    /**
     * endfix defaults to empty, so callers may leave out the suffix.
     */
    fun createPath(configId: String, version: Int, type: Int, endfix: String = ""): String
}

interface ExceptionHandler {
    fun onException(msg: String, throwable: Throwable)
}

interface StatisticHandler {
    fun recordCustomEvent(context: Context, eventType: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

/** Gives a service interface its config code (first) and version (second). */
interface ServiceConfigProvider {
    /**
     * The code is typed Any, so callers must cast it themselves.
     */
    fun configInfo(service: Class<*>): Pair<Any, Int>
}
