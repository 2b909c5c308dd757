package com.heytap.httpdns.domainUnit

import com.heytap.common.MemoryStore
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** The domain unit set of each host: in memory, loaded from the store on a miss. */
class DomainUnitManager(
    private val dnsConfig: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    statHelper: HttpStatHelper?
) {
    private val cache = MemoryStore<DomainUnitEntity>(deviceResource.ioExecutor)

    fun cacheManager() = cache

    /**
     * aug is part of the key, so changing the group never serves another group's unit set.
     */
    fun cacheKey(host: String) = "$host#${dnsConfig.aug()}"

    fun getDnUnitSet(host: String): String? {
        val key = cacheKey(host)
        val entity = cache.query { listOfNotNull(dao.getDomainUnit(host, dnsConfig.aug())) }.withKey(key).get(key)?.firstOrNull()
        // expire 0 never expires. An expired entry stays cached and stored but reads as null.
        return entity?.takeIf { it.expire == 0L || it.expire > TimeUtil.currentTimeMillis() }?.dnUnitSet
    }

    /** Sets the unit set of a host until expire (ms); a blank set changes nothing. */
    fun updateDnUnitSet(host: String, dnUnitSet: String, expire: Long, type: String, forceRefresh: Boolean): Boolean {
        // Checked before anything is cached or stored, so a blank set never replaces a good one.
        if (dnUnitSet.isBlank()) return false
        val entity = DomainUnitEntity(dnUnitSet, expire, host, dnsConfig.aug(), deviceResource.deviceInfo.adg())
        // Memory is updated before the store, so readers see the new set at once.
        cache.put(cacheKey(host), listOf(entity))
        // Replaces the stored row with the same host and aug.
        dao.updateDomainUnit(entity)
        return true
    }

    companion object {
        @JvmStatic
        fun defaultDnUnitSet() = "default"
    }
}
