package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.adapter.CallAdapter
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import org.json.JSONObject

/** A directory config's manifest (TapManifest, JSON {"configId", "version", "items": [{"name"}]}). */
data class ConfigResult(
    val configId: String = "",
    val version: Int = 0,
    val items: List<ConfigItem> = emptyList(),
    val data: Any? = null,
    val flag: Boolean = false,
    val state: Int = 0
) {
    companion object {
        /**
         * Missing fields give "" and 0, a missing items array gives no items, and malformed JSON
         * throws JSONException.
         */
        fun parse(bytes: ByteArray): ConfigResult {
            val json = JSONObject(bytes.toString(Charsets.UTF_8))
            val items = json.optJSONArray("items")
            // The range is empty when items is null, so items!! is reached only when the array
            // exists.
            return ConfigResult(json.optString("configId"), json.optInt("version"),
                (0 until (items?.length() ?: 0)).map { ConfigItem(items!!.getJSONObject(it).optString("name")) })
        }
    }
}

/**
 * Items from parse carry only a name; FileCollectionProvider also sets the path.
 */
data class ConfigItem(val name: String? = null, val path: String? = null)

/** A stored config: type 1 database, 2 file, 3 directory. */
data class ConfigEntry(val configId: String, val type: Int, val version: Int)

/** One row of a database config, column name to value. */
data class CoreEntity(val columns: Map<String, String?>)

/** A service method's config code, one handler per parameter (null where not annotated) and its adapter. */
class MethodParams(
    private val name: String,
    private val handlers: Array<ParameterHandler<Any?>?>,
    val adapter: CallAdapter<*, *>
) {
    fun getName() = name
    fun getParameterHandlers(): Array<ParameterHandler<Any?>?>? = handlers
}

/** A request for configs from the server; fetching is done by CloudConfig. */
class RequestFactory
