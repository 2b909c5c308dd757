/*
 * Joins ResultAdapter and ConfigReader with one method that sends a request built from a
 * RequestFactory and returns its TaskStat.
 */
package com.heytap.nearx.cloudconfig.cache

import com.heytap.nearx.cloudconfig.api.ConfigReader
import com.heytap.nearx.cloudconfig.area.ResultAdapter
import com.heytap.nearx.cloudconfig.bean.RequestFactory
import com.heytap.nearx.cloudconfig.stat.TaskStat

interface ConfigFetcher : ResultAdapter, ConfigReader {

    fun requestConfig(requestFactory: RequestFactory): TaskStat
}
