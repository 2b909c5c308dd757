package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * One query of a config: queryMap holds the fields rows must match, put() the request's extra
 * values; typeArray is [return type, entity type, element type].
 */
class QueryParams(
    val configCode: String,
    val queryMap: MutableMap<String, String> = mutableMapOf(),
    val typeArray: List<Type> = emptyList(),
    val data: Any? = null
) {
    private val extra = mutableMapOf<String, String>()

    /**
     * This is index 1 of typeArray; it is null when the list is shorter or that entry is a generic
     * type.
     */
    val resultClass: Class<*>?
        get() = typeArray.getOrNull(1) as? Class<*>

    fun put(key: String, value: String) {
        extra[key] = value
    }

    fun code() = configCode

    /**
     * Returns the live queryMap, so changes made through it reach the query.
     */
    fun params(): MutableMap<String, String>? = queryMap

    fun extraParams(): MutableMap<String, String>? = extra

    override fun toString() = "QueryParams($configCode, queryMap=$queryMap, extra=$extra)"
}
