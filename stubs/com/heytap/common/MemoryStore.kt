// Stand-in for the network SDK base library's memory store: lists of values by key, loaded on demand.
package com.heytap.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

typealias TaskExecutor<T> = MemoryStore<T>

class MemoryStore<T>(executor: ExecutorService) {
    private val map = ConcurrentHashMap<String, List<T>>()

    fun memoryCache() = this

    fun editor() = this

    fun get(key: String): List<T> = map[key] ?: emptyList()

    fun put(key: String, value: List<T>) {
        map[key] = value
    }

    fun remove(key: String) {
        map.remove(key)
    }

    /** A key missing in memory is loaded with [load]; a non-empty result is kept. */
    fun query(load: () -> List<T>) = Query(load)

    inner class Query(private val load: () -> List<T>) {
        fun withKey(key: String) = apply {
            if (map[key].isNullOrEmpty()) load().takeIf { it.isNotEmpty() }?.let { map[key] = it }
        }

        fun get(key: String): List<T>? = map[key]
    }

    companion object {
        fun <T> create(executor: ExecutorService) = MemoryStore<T>(executor)
    }
}
