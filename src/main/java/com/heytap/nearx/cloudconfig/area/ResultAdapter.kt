/*
 * Turns raw query data into the caller's return type. The default adapter falls back to
 * `queryParams.data` when the data is null or empty. It then returns the whole list when
 * `resultClass` is List, otherwise the first element, or null if there is none.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.bean.QueryParams

interface ResultAdapter {

    fun <ResultT, ReturnT> adapt(queryParams: QueryParams, data: List<ResultT>?): ReturnT?

    companion object {

        private val DEFAULT_ADAPTER = object : ResultAdapter {

            override fun <ResultT, ReturnT> adapt(
                queryParams: QueryParams,
                data: List<ResultT>?
            ): ReturnT? {
                // Example: empty data, `queryParams.data` of "x" and a non-List `resultClass` make
                // `results` ["x"], so "x" is returned.
                var results = data
                if (results.isNullOrEmpty())
                    results = queryParams.data.toList()
                val result = if (queryParams.resultClass == List::class.java) results
                else
                    if (results.isNullOrEmpty()) null else results[0]
                return result as ReturnT
            }

            @Suppress("UNCHECKED_CAST")
            private fun <R> Any?.toList(): List<R>? {
                // A list is cast as it is, any other value is wrapped in a one-item list, and null
                // stays null.
                return this?.let { if (it is List<*>) it as List<R> else listOf(it as R) }
            }
        }
        // Every caller gets the same shared default instance.
        val adapter: ResultAdapter
            get() = DEFAULT_ADAPTER
    }
}
