/*
 * Holds an Android context, an optional statistic callback and an optional logger for event
 * reporting. report only writes the event name and its key-value pairs to the logger at debug
 * level, and does nothing when the logger is null.
 */
package com.heytap.ipswitcher

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(
    private val context: Context,
    private val appCode: Int = HttpStatHelper.APP_CODE,
    private val callback: StatisticCallback?,
    private val logger: Logger?,
    private val executor: Executor = Executors.newSingleThreadExecutor()
) {

    private val packageName: String by lazy {
        context.packageName
    }

    private val versionCode: Int by lazy {
        var code = 0
        try {
            // Any failure while reading the package info leaves the version code at 0.
            code = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
        }
        code
    }

    fun getContext() = context

    fun report(event: String, vararg keyValue: Pair<String, String>) {
        logger?.d("IPv6 StatHandler", "event $event,value ${keyValue.asList()}")
    }
}
