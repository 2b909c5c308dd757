package com.heytap.httpdns.allnet

/** All-net HTTP DNS settings: every host not resolved by domain units is looked up on the server. */
class AllnetDnsConfig @JvmOverloads constructor(
    val allNetHttpDnsEnable: Boolean = false,
    region: String = "",
    val appId: String = "",
    val appSecret: String = "",
    val localDnsFilter: LocalDnsFilter? = null
) {
    /**
     * Only the flag decides. appId and appSecret are not checked here.
     */
    fun isEnabled() = allNetHttpDnsEnable
}
