/*
 * Passes cloud config statistic events on to the statisticCaller of the HttpStatConfig given at
 * construction.
 */
package com.heytap.okhttp.dns

import android.content.Context

import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.taphttp.statitics.HttpStatConfig

/**
 * @Desc: provide a simple for java invoke
 */
class StatisticEventRecorder(val statConfig: HttpStatConfig) : StatisticHandler {

    override fun recordCustomEvent(context: Context, eventType: Int, categoryId: String, eventId: String, map: Map<String, String>) {
        // When statisticCaller is null, the event is dropped without notice.
        statConfig.statisticCaller?.recordCustomEvent(context, eventType, categoryId, eventId, map)
    }

}
