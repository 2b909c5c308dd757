// Stand-ins for the network SDK base library's helpers the OkHttp wiring uses (com.heytap.common.util): connectivity,
// main-process check, random index.
package com.heytap.common.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.heytap.common.core.ContextInitializer
import kotlin.random.Random

object NetworkUtil {
    /** Without a context (ContextInitializer not run yet) the network counts as available. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = ContextInitializer.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        return manager.activeNetworkInfo?.isConnected == true
    }
}

object ProcessUtil {
    @JvmStatic
    fun isMainProcess(): Boolean {
        val context = ContextInitializer.context ?: return true
        return Application.getProcessName() == context.packageName
    }
}

object RandomUtil {
    @JvmStatic
    fun nextInt(bound: Int) = Random.nextInt(bound)
}
