/*
 * Runnable that init submits to the IO pool. In the main process it first prepares the HTTP DNS
 * manager; in every process it then initializes ContextInitializer with the config's context and
 * logger. Because it runs asynchronously, callers can use the center before preparation completes.
 */
package com.heytap.okhttp.dns

import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.core.ContextInitializer
import com.heytap.common.util.ProcessUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.AppTrace
import java.util.concurrent.ExecutorService

internal class InitTask(
    private val httpDns: HttpDnsManager,
    private val config: HeyConfig,
    private val center: HeyCenter,
    private val dnsStore: HttpDnsDao,
    private val preferences: SharedPreferences,
    private val trace: AppTrace?,
    private val executor: ExecutorService,
    private val logger: Logger
) : Runnable {

    override fun run() {
        if (ProcessUtil.isMainProcess()) {
            httpDns.prepare()
        }
        ContextInitializer.init(config.context, logger)
    }
}
