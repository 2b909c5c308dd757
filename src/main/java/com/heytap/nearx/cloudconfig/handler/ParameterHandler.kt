package com.heytap.nearx.cloudconfig.handler

import com.heytap.nearx.cloudconfig.bean.QueryParams

/** Writes one service method argument into the query. */
abstract class ParameterHandler<T> {
    /**
     * value is null for a null argument; each implementation decides how to handle it.
     */
    abstract fun addCountryCode(params: QueryParams, value: T?)
}
