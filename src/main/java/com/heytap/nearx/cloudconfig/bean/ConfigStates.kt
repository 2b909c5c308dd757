package com.heytap.nearx.cloudconfig.bean

/** A config's states: below 0 failed, 0 nothing yet, above 0 a usable copy exists. */
object ConfigStates {
    const val FAILED = -1
    const val DEFAULT = 0
    /** found in the local cache when the instance started */
    const val INIT = 1
    /** a new version was downloaded and stored */
    const val UPDATED = 2

    fun isInit(state: Int) = state == INIT
    /**
     * isLoaded covers both INIT and UPDATED; isFailed covers any negative state, not only FAILED.
     */
    fun isLoaded(state: Int) = state > DEFAULT
    fun isFailed(state: Int) = state < DEFAULT
}
