/*
 * Fixes the GSLB server host list at construction from the environment's comma-separated setting.
 */
package com.heytap.httpdns.serverHost

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** Keeps the GSLB server hosts of an environment. */
class ServerHostManager(
    env: EnvVariant,
    config: HttpDnsConfig,
    deviceResource: DeviceResource,
    dao: HttpDnsDao,
    statHelper: HttpStatHelper?
) {
    val hosts = env.serverHosts()
}

object ServerHostHelper {
    /**
     * Without a manager, the environment's hosts are parsed again on each call.
     */
    fun resolveServerHost(env: EnvVariant, manager: ServerHostManager?): List<String> = manager?.hosts ?: env.serverHosts()
}
