package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.observable.Observable

/** The IP strategy config service: a database config with one row per host, columns `host` and `strategy`. */
interface IpsConfig {
    /**
     * Null is treated as no rows.
     */
    fun strategies(): Observable<List<CoreEntity>?>
}
