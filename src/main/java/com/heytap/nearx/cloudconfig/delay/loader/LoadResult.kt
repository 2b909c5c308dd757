package com.heytap.nearx.cloudconfig.delay.loader

import com.heytap.nearx.cloudconfig.api.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigEntry

/** A parsed download: success, the temp file holding its gzip content and the config it holds. */
class LoadResult(val isSuccess: Boolean, val filePath: String?, val config: ConfigEntry?)

/** Loads through the given loader. */
abstract class TypeToken<In, Out>(private val loader: ConfigLoader<Out>) {
    /**
     * Each call runs the loader again; nothing is cached.
     */
    fun load(): Out = loader.load()
}
