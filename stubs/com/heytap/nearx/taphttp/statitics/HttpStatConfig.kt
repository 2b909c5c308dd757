// Stand-ins for the network SDK's statistics settings (com.heytap.nearx.taphttp.statitics): on/off, sample ratio (%)
// and the caller's event recorder; TrackException installs a crash handler that logs and passes on uncaught errors.
package com.heytap.nearx.taphttp.statitics

import android.content.Context
import android.util.Log

interface StatisticCaller {
    fun recordCustomEvent(context: Context, eventType: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

class HttpStatConfig @JvmOverloads constructor(
    val enable: Boolean = false,
    val sampleRatio: Int = 100,
    val statisticCaller: StatisticCaller? = null
)

object TrackException {
    @JvmStatic
    fun initExceptionProcess(context: Context, appCode: Int) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(appCode, previous))
    }

    private class Handler(val appCode: Int, val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            Log.e("TrackException", "app $appCode: uncaught in ${t.name}", e)
            previous?.uncaughtException(t, e)
        }
    }
}
