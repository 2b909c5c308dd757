package com.heytap.httpdns.env

import com.heytap.httpdns.serverHost.ServerHostConstants

/**
 * HTTP DNS settings. Domain units (and the unit lookup) are on with domainUnitEnable; whiteListUrl
 * is the whitelist path on the server host; aug is the user group sent with every lookup.
 */
class HttpDnsConfig @JvmOverloads constructor(
    val domainUnitEnable: Boolean = false,
    private val region: String = "",
    val appId: String = "",
    val productVersion: String = "",
    val environment: String = "",
    val whiteListUrl: String = ServerHostConstants.Paths.whiteList(),
    val refreshOnMiss: Boolean = false,
    private val aug: String = ""
) {
    fun region() = region

    fun isEnabled() = domainUnitEnable

    /**
     * Same flag as isEnabled: unit sets are on exactly when domain units are.
     */
    fun enableUnitSet() = domainUnitEnable

    /**
     * Part of the domain unit cache key and of the stored row's key.
     */
    fun aug() = aug
}
