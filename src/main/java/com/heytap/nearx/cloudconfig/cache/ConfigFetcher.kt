package com.heytap.nearx.cloudconfig.cache

import com.heytap.nearx.cloudconfig.api.ConfigReader
import com.heytap.nearx.cloudconfig.api.QueryExecutor
import com.heytap.nearx.cloudconfig.bean.RequestFactory
import com.heytap.nearx.cloudconfig.stat.TaskStat

/**
 * Combines query execution and config reading with a single fetch entry point that reports its
 * outcome as a TaskStat.
 */
interface ConfigFetcher : QueryExecutor, ConfigReader {

    fun requestConfig(requestFactory: RequestFactory): TaskStat
}
