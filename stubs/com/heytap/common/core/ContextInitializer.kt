// Stand-in for the network SDK base library's context set-up (com.heytap.common.core): keeps the application context
// that NetworkUtil checks connectivity with.
package com.heytap.common.core

import android.content.Context
import com.heytap.common.Logger

object ContextInitializer {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context, logger: Logger) {
        this.context = context.applicationContext ?: context
        logger.d("ContextInitializer", "context set")
    }
}
