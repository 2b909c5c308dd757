/*
 * Resolves a host to a domain unit set plus an ordered IP list, reading from the in-memory and
 * database caches and refreshing them from a server when needed. lookupIpList is the entry point.
 * It reads the cached unit set and calls resolveFromCache, whose status decides whether
 * refreshHost runs synchronously, in the background, or not at all. A refresh goes refreshHost →
 * refreshAddress → resolveAddress → fetchIpInfoFromServer, and the parsed reply is then written to
 * the domain unit store by updateDomainUnitEntry and to the IP store by mergeIpList. The
 * inProgressHosts set is shared across threads so that only one fetch per host/carrier key runs at
 * a time.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.bean.DnsType
import com.heytap.common.net.CarrierInfo
import com.heytap.common.util.IpSelector
import com.heytap.common.util.IpUtil
import com.heytap.common.util.ListUtil
import com.heytap.common.util.DefaultValueUtils
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HostUpdateBroadcaster
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.serverHost.ServerHostClient
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 联合调度
 */
internal class DnsUnionLogic(
    private val dnsEnv: EnvVariant,
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    private val serverHost: ServerHostClient?,
    private val statHelper: HttpStatHelper?
) {
    /**
     * Owns the host → unit set cache and persistence; updateDomainUnitEntry writes its memory
     * cache and the database directly.
     */
    private val domainUnitManager: DomainUnitManager =
        DomainUnitManager(dnsConfig, deviceResource, databaseHelper, statHelper)
    /**
     * Owns the host → AddressInfo cache; this class edits the cached AddressInfo objects in place
     * and puts them back under dnsListManager.cacheKey.
     */
    private val dnsListManager: DnsListManager =
        DnsListManager(dnsConfig, deviceResource, databaseHelper)
    private val logger by lazy { deviceResource.logger }

    /**
     * Holds dnsListManager.cacheKey(host, carrier) values for fetches in flight; the concurrent
     * set makes add and remove atomic across threads.
     */
    private val inProgressHosts = ConcurrentSkipListSet<String>()

    /**
     * Reuses the cached AddressInfo when one exists, so later writes mutate that object; otherwise
     * builds an HTTP-type entry for the device carrier, or an empty string when the carrier is
     * null.
     */
    private fun buildAddressInfo(host: String): AddressInfo {
        val carrier = deviceResource.deviceInfo.carrier()
        return getAddressInfo(host)
            ?: AddressInfo(host, DnsType.TYPE_HTTP.value(), DefaultValueUtils.orEmpty(carrier))
    }

    fun getAddressInfo(host: String): AddressInfo? {
        return dnsListManager.getAddressInfo(host)
    }

    fun getDomainUnitSet(host: String): String? {
        return domainUnitManager.getDnUnitSet(host)
    }

    /**
     * 取 server 的 ip 列表
     */
    private fun fetchIpInfoFromServer(
        address: AddressInfo,
        async: Boolean,
        refreshSet: Boolean
    ): Pair<DomainUnitEntity?, List<IpInfo>>? {
        // This is a var because the TAP-GSLB-KEY header can replace it inside the parse callback,
        // and every IpInfo parsed afterwards uses the replaced value.
        var carrier = deviceResource.deviceInfo.carrier()
        // In async mode the calling thread waits one second before sending the request.
        if (async) {
            Thread.sleep(1000)
        }
        val dn = address.host
        val path = ServerHostConstants.Paths.dnsUnion()
        val gslbRequest = ServerHostRequest<Pair<DomainUnitEntity?, List<IpInfo>>>(path, true)
        // A result counts as valid only with a non-null unit entity and at least one IP; parse
        // below always creates the entity whenever it returns a pair.
        gslbRequest.checkResult { p ->
            //判断解析结果是否有数据
            p?.first != null && !p.second.isNullOrEmpty()
        }

        val unionRequest = gslbRequest.parse { response ->
            val tapGslbKey = response?.headers()?.get("TAP-GSLB-KEY")

            // The header only replaces the default carrier. It also rewrites address.carrier, but
            // resolveAddress computed its cache key before this point.
            if (carrier == CarrierInfo.defaultCarrier() && !tapGslbKey.isNullOrEmpty()) {
                carrier = tapGslbKey
                address.carrier = tapGslbKey
            }

            // The statistic is reported for every response, before the body is checked, so an
            // empty body can still be recorded as a success.
            if (response?.isSuccess() == true) {
                recordSuccess(path, address.host, response.message())
            } else {
                recordFailure(path, address.host, response?.message())
            }
            response?.body()?.let { body ->
                val ipList = body.lines()
                // A body made only of blank lines gives null, so the warning below is also logged
                // and the request returns no result.
                if (ipList.filter { !it.isBlank() }.isEmpty()) {
                    logger.debug(TAG, "body is empty")
                    null
                } else {
                    val domainUnitEntity =
                        createDomainUnitEntity(address.host, ipList[0])
                    // Drops the unit-set line. Lines that fail to parse are skipped by mapNotNull,
                    // so a trailing empty line from lines() costs nothing.
                    val providerInfoList = ipList.filterIndexed { index, _ -> index > 0 }
                    val ipProviders = providerInfoList.mapNotNull { line ->
                        parseIpInfo(
                            dn,
                            DefaultValueUtils.orEmpty(carrier),
                            line,
                            domainUnitEntity?.dnUnitSet
                        )
                    }
                    // With unit sets disabled, every IP is stamped with the default set, so
                    // isReusable's set comparison only sees that value.
                    val results = ipProviders.map { provider ->
                        if (!dnsConfig.enableUnitSet()) {
                            provider.dnUnitSet = DomainUnitManager.defaultDnUnitSet()
                        }
                        provider
                    }
                    Pair(domainUnitEntity, results)
                }
            }?.let { return@parse it }
            logger.warn(TAG, "response is empty")
            null
        }
        unionRequest.addParam("dn", DefaultValueUtils.orEmpty(dn))
        unionRequest.addParam("region", dnsEnv.region())
        unionRequest.addParam("adg", deviceResource.deviceInfo.adg())
        // The request carries the cached unit set for this host, or the default set when none is
        // cached.
        val domainUnit = domainUnitManager.getDnUnitSet(DefaultValueUtils.orEmpty(dn))
        unionRequest.addParam(
            "set",
            if (domainUnit.isNullOrEmpty()) DomainUnitManager.defaultDnUnitSet()
            else domainUnitManager.getDnUnitSet(DefaultValueUtils.orEmpty(dn)).toString()
        )
        unionRequest.addParam("refreshSet", refreshSet.toString())
        // aug is sent only when non-empty.
        val au = dnsConfig.aug()
        if (au.isNotEmpty()) {
            unionRequest.addParam("aug", au)
        }
        // Returns null when no server client was supplied, which resolveAddress treats the same as
        // a failed fetch.
        return serverHost?.sendRequest(unionRequest)
    }

    /**
     * Wraps the reply's first line together with the current aug and adg into the entity that
     * updateDomainUnitEntry stores.
     */
    private fun createDomainUnitEntity(
        host: String,
        dnUnitSet: String
    ): DomainUnitEntity {
        logger.info(
            TAG,
            "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet"
        )
        return DomainUnitEntity(
            dnUnitSet,
            0L,
            host,
            dnsConfig.aug(),
            deviceResource.deviceInfo.adg()
        )
    }

    /**
     * The old memory entry is always dropped first. A blank set then removes the database row and
     * leaves memory empty, while a non-blank set replaces both. The returned value is null for a
     * null or blank set, which makes refreshAddress report failure.
     */
    private fun updateDomainUnitEntry(
        address: AddressInfo,
        domainUnitEntity: DomainUnitEntity?
    ): String? {
        if (domainUnitEntity != null) {
            val cacheKey = domainUnitManager.cacheKey(address.host)
            val cache = domainUnitManager.cacheManager().memoryCache()
            cache.remove(cacheKey)

            val list = listOf(domainUnitEntity)
            if (!domainUnitEntity.dnUnitSet.isBlank()) {
                cache.put(cacheKey, list)
            }
            if (domainUnitEntity.dnUnitSet.isBlank()) {
                databaseHelper.removeDomainUnit(address.host, dnsConfig.aug())
            } else {
                databaseHelper.updateDomainUnit(domainUnitEntity)
            }
        }
        var dnUnitSet = domainUnitEntity?.dnUnitSet
        if (dnUnitSet.isNullOrBlank()) {
            dnUnitSet = null
        }
        return dnUnitSet
    }

    /**
     * Reports the same fields as recordSuccess, with the flag set to false and a message that may
     * be null.
     */
    private fun recordFailure(
        path: String,
        host: String,
        message: String?
    ) {
        statHelper?.reportHttpDns(
            false,
            path,
            host,
            dnsEnv.region(),
            deviceResource.deviceInfo.adg(),
            dnsConfig.aug(),
            message
        )
    }

    private fun recordSuccess(path: String, host: String, message: String?) {
        statHelper?.reportHttpDns(
            true,
            path,
            host,
            dnsEnv.region(),
            deviceResource.deviceInfo.adg(),
            dnsConfig.aug(),
            message
        )
    }

    /**
     * 依次生成 InetAddress，直到有一个地址按域名解析成功
     */
    private fun verifyIpAddresses(list: List<IpInfo>?) {
        // Stops at the first entry for which resolveInetAddress returns true, which happens only
        // for a name resolved through getAllByName. IP literals return false, so all literals
        // placed ahead of names get their addresses filled.
        list?.forEach {
            if (resolveInetAddress(it)) {
                return
            }
        }
    }

    /**
     * 将IP信息补入client的IP列表中
     */
    private fun mergeIpList(host: String, addrInfo: AddressInfo, ipProviders: List<IpInfo>?): List<IpInfo>? {
        // host receives the cache key from resolveAddress. Cached IPs that failed recently and
        // reappear in the reply keep their failure record, take the reply's expire and weight, and
        // are appended after the new entries, so that IP is then listed twice.
        if (!ipProviders.isNullOrEmpty()) {
            val failedIps = mutableListOf<IpInfo>()
            val cache = dnsListManager.cacheManager().memoryCache()
            val cacheAddr = cache.get(host).firstOrNull()
            cacheAddr?.ipList?.forEach {
                if (it.isFailedRecently()) {
                    ipProviders.forEach { info ->
                        if (info.ip == it.ip) {
                            it.expire = info.expire
                            it.weight = info.weight
                            failedIps.add(it)
                        }
                    }
                }
            }
            val ipList = ArrayList(ipProviders)
            ipList.addAll(failedIps)
            addrInfo.ipList.clear()
            addrInfo.ipList.addAll(ipList)
            // Clearing latelyIp stops resolveFromCache from returning the previously chosen
            // address from the old list.
            addrInfo.latelyIp = null
            cache.put(host, listOf(addrInfo))
            // 保存数据库，发通知刷新连接
            databaseHelper.updateAddressInfo(addrInfo)
            logger.debug(TAG, "notify ${addrInfo.host} ip list change to client for evict the connection ")

            // Listeners get only the IPs from the reply, not the re-added failed entries.
            HostUpdateBroadcaster.onHostIpsUpdated(addrInfo.host, ipProviders.map { it.ip })
            return addrInfo.ipList
        }

        // A null or empty reply changes nothing, so the old cached list stays in place.
        return ipProviders
    }

    /**
     * 为IP生成 InetAddress，IP地址在前，其余地址重新排序后放在后面
     * @return 地址列表不为空的IP
     */
    private fun filterAndResolveIps(ipProviders: List<IpInfo>): List<IpInfo> {
        // Literal IPs come first in their original order, and non-literal entries follow after
        // ListUtil.reorder. An entry that still has no InetAddress list after verifyIpAddresses is
        // dropped.
        if (ipProviders.isEmpty()) return ipProviders

        val orderedIps = ArrayList(ipProviders.filter { IpUtil.isIp(it.ip) })
        val otherIps = ipProviders.filter { !IpUtil.isIp(it.ip) }
        orderedIps.addAll(ListUtil.reorder(ArrayList(otherIps)))
        // 生成 InetAddress && 只返回地址列表不为空的ip
        verifyIpAddresses(orderedIps)
        return orderedIps.filter { !it.inetAddressList.isNullOrEmpty() }
    }

    private fun parseIpInfo(host: String, carrier: String, line: String, dnUnitSet: String?): IpInfo? {
        if (line.isEmpty()) {
            logger.debug(TAG, "parseIpInfo empty line.")
            return null
        }
        val useLine = line.trim { it <= ' ' }
        val columns = useLine.split(",".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        // A whitespace-only line trims to "", whose single empty column is dropped, so the line is
        // rejected here.
        if (columns.isNullOrEmpty()) {
            return null
        }
        val ipProvider: IpInfo? = if (columns.size < 5) {
            val ip = columns[0]
            if (ip.isEmpty()) return null
            IpInfo(
                host = host,
                dnsType = DnsType.TYPE_HTTP.value(),
                carrier = carrier,
                ip = ip,
                ttl = 3600L
            )
        } else {
            try {
                val ip = columns[0]
                val ttl = columns[1].toLong()
                val weight = columns[2].toInt()
                val info = IpInfo(
                    host = host,
                    dnsType = DnsType.TYPE_HTTP.value(),
                    carrier = carrier,
                    ip = ip,
                    ttl = ttl,
                    weight = weight,
                    dnUnitSet = dnUnitSet
                )
                logger.debug(TAG, "parseIpInfo--line:$line, info:$info")
                info
            } catch (e: Throwable) {
                logger.error(TAG, "parseIpInfo--Exception:", e)
                return null
            }
        }
        return ipProvider
    }

    fun resolveAddress(
        addressInfo: AddressInfo,
        async: Boolean,
        refreshSet: Boolean
    ): Pair<String?, List<IpInfo>?>? {
        val cacheKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
        // A host/carrier key already in progress returns null at once instead of sending a second
        // request; adding the key is the check, so only one of two concurrent callers fetches, and
        // the key is removed after the fetch even when it throws.
        return if (!inProgressHosts.add(cacheKey)) {
            null
        } else try {
            // On success the pair holds the stored unit set (null if blank) and the merged IP
            // list.
            val responsePair = fetchIpInfoFromServer(addressInfo, async, refreshSet)
            if (null != responsePair) {
                Pair(
                    updateDomainUnitEntry(addressInfo, responsePair.first),
                    mergeIpList(cacheKey, addressInfo, responsePair.second)
                )
            } else {
                null
            }
        } finally {
            inProgressHosts.remove(cacheKey)
        }
    }

    /**
     * Status 1 (nothing usable) triggers a synchronous refresh and a second cache read. Status 2
     * (only expired IPs) returns those IPs now and refreshes in the background, where the deferred
     * database write runs first.
     */
    fun lookupIpList(dnsIndex: DnsIndex): Pair<String?, List<IpInfo>> {
        val du = getDomainUnitSet(dnsIndex.host)
        val ipInfo: Pair<String?, List<IpInfo>>
        // 有dns unit， 查ip列表
        if (du != null) {
            logger.info(
                TAG, "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache"
            )
            val cacheIpList = resolveFromCache(dnsIndex, du)
            var ipList: List<IpInfo> = cacheIpList.second

            when (cacheIpList.first) {
                1 -> {
                    logger.debug(TAG, "ip list refresh now")
                    refreshHost(
                        dnsIndex.host,
                        async = false,
                        runNow = true,
                        refreshSet = true
                    )
                    ipList = resolveFromCache(dnsIndex, du).second
                }
                2 -> {
                    logger.debug(TAG, "ip list async refresh")
                    refreshHost(
                        dnsIndex.host,
                        async = true,
                        runNow = false,
                        refreshSet = false,
                        actionBefore = cacheIpList.third
                    )
                }
            }

            ipInfo = Pair(du, ipList)
        } else {
            // 没有dns unit， 直接取dns unit + iplist
            refreshHost(dnsIndex.host, async = false, runNow = true, refreshSet = true)
            logger.info(TAG, "pull dns unit and ip list sync")
            // If the refresh stored no unit set, "" is used; isReusable treats an empty set as
            // matching any IP.
            val aDu = getDomainUnitSet(dnsIndex.host) ?: ""
            ipInfo = Pair(aDu, resolveFromCache(dnsIndex, aDu).second)
        }

        return ipInfo
    }

    /**
     * Returns a status (0 usable, 1 empty, 2 expired only), the IPs ordered for use, and a
     * deferred action that lookupIpList passes to the background refresh.
     */
    private fun resolveFromCache(
        dnsIndex: DnsIndex,
        du: String?
    ): Triple<Int, List<IpInfo>, () -> Unit> {
        var ipList: MutableList<IpInfo> = ArrayList()
        var cb = {}
        // request_status 0 没问题 ； 1 更新ip列表 ;2 异步更新ip列表
        var requestStatus = 0
        val carrier = deviceResource.deviceInfo.carrier()
        val addressInfo = getAddressInfo(dnsIndex.host)
            ?: AddressInfo(
                host = dnsIndex.host,
                dnsType = DnsType.TYPE_HTTP.value(),
                carrier = DefaultValueUtils.orEmpty(carrier)
            )

        // 1. 验证lately ip 是否可用，可用则取lately ip
        val ip = addressInfo.latelyIp
        // The port defaults to 80. A reusable latelyIp that has expired is discarded by the clear
        // below, and the full search runs instead.
        if (ip != null && isReusable(ip, dnsIndex.port ?: 80, du, carrier)) {
            ipList.add(ip)
            if (!ip.isExpire && ipList.size > 0) {
                logger.debug(TAG, "late Ip cache hit :$ipList")
                return Triple(requestStatus, ipList, cb)
            }
        }
        // 2. 将端口为0的可复用IP复制为请求端口的IP
        ipList.clear()
        val reusableIps: MutableList<IpInfo> = ArrayList()
        addressInfo.ipList.forEach {
            if (isReusable(it, port = 0, du = du, carrier = carrier)) {
                val tempIp = IpInfo(
                    host = it.host,
                    dnsType = it.dnsType,
                    carrier = it.carrier,
                    ip = it.ip,
                    port = dnsIndex.port ?: 80,
                    dnUnitSet = it.dnUnitSet,
                    expire = it.expire,
                    ttl = it.ttl,
                    weight = it.weight,
                    failCount = it.failCount,
                    failMsg = it.failMsg,
                    failTime = it.failTime,
                    inetAddress = it.inetAddress,
                    inetAddressList = it.inetAddressList
                )
                reusableIps.add(tempIp)

                for (ipCopy in addressInfo.ipList) {
                    // 已有相同ip和端口的记录则不再补充
                    if (matchesIpInfo(
                            ipCopy,
                            it.ip,
                            dnsIndex.port ?: 80,
                            du,
                            carrier = carrier
                        )
                    ) {
                        reusableIps.remove(tempIp)
                    }
                }
            }
        }
        // The database and memory cache are written only when copies were added.
        if (reusableIps.size != 0) {
            addressInfo.ipList.addAll(reusableIps)
            databaseHelper.updateAddressInfo(addressInfo)
            //更新内存缓存
            val cacheKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
            dnsListManager.cacheManager().memoryCache().put(cacheKey, listOf(addressInfo))
        }

        // 3. try to return usable ip in cache
        // 可用的IP 记录一下，如果全部过期则返回此ip加异步更新ip缓存
        val availableIps = mutableListOf<IpInfo>()
        // 获取未过期的IP
        val unExpireIps: MutableList<IpInfo> = ArrayList()
        val ipProviders = addressInfo.ipList
        for (p in ipProviders) {
            if (isReusable(p, dnsIndex.port ?: 80, du, carrier)) {
                availableIps.add(p)
            }
        }
        for (p in availableIps) {
            if (!p.isExpire) {
                unExpireIps.add(p)
            }
        }
        // 从当前可用列表ip里面取
        val firstProvider: IpInfo? = if (unExpireIps.isNotEmpty()) {
            IpSelector.select(unExpireIps) ?: unExpireIps.first()
        } else if (availableIps.isNotEmpty()) {
            IpSelector.select(availableIps) ?: availableIps.first()
        } else {
            null
        }

        // The chosen IP is placed first and the remaining available IPs follow in cache order.
        if (null != firstProvider) {
            ipList.add(firstProvider)
            availableIps.forEach {
                if (firstProvider != it) {
                    ipList.add(it)
                }
            }
        }

        // When every match has expired, IPs with expire before now are removed from the cache,
        // although the ones already copied into ipList are still returned. The database write is
        // deferred to cb and the status becomes 2.
        if (ipList.isNotEmpty() && unExpireIps.isEmpty()) {
            logger.debug(TAG, "all match ip expire:$availableIps")
            val needRemove = mutableListOf<IpInfo>()
            for (p in addressInfo.ipList) {
                if (p.expire < TimeUtil.currentTimeMillis()) {
                    needRemove.add(p)
                }
            }
            addressInfo.ipList.removeAll(needRemove)
            val cacheKey = dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier)
            dnsListManager.cacheManager().memoryCache().put(cacheKey, listOf(addressInfo))
            cb = {
                databaseHelper.updateAddressInfo(addressInfo)
            }
            requestStatus = 2
        }

        // The status is not raised to 1 if address resolution leaves the filtered list empty.
        return if (ipList.isNotEmpty()) {
            logger.debug(TAG, "ip list cache hit :ip info $ipList")
            val cnameList = filterAndResolveIps(ipList)
            if (cnameList.isNullOrEmpty()) {
                logger.debug(TAG, "cname list can not be explained")
            }
            Triple(requestStatus, cnameList, cb)
        } else {
            logger.debug(TAG, "ip list cache not hit")
            Triple(1, listOf(), cb)
        }
    }

    /**
     * Success means a non-null unit set and a non-empty IP list. When runNow is false, the work is
     * posted to ioExecutor and false is returned at once; async only adds the one-second delay
     * inside the fetch.
     */
    fun refreshAddress(
        addressInfo: AddressInfo,
        async: Boolean,
        runNow: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        val resolve = {
            val resolved = resolveAddress(addressInfo, async, refreshSet)
            null != resolved?.first && !resolved.second.isNullOrEmpty()
        }

        return if (runNow) {
            actionBefore.invoke()
            resolve.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                actionBefore.invoke()
                resolve.invoke()
            }
            false
        }
    }

    /**
     * Delegates directly to domainUnitManager and returns its result.
     */
    fun updateDomainUnit(host: String, dnUnitSet: String, ttl: Long, type: String, forceRefresh: Boolean): Boolean {
        return domainUnitManager.updateDnUnitSet(host, dnUnitSet, ttl, type, forceRefresh)
    }

    /**
     * Uses the cached AddressInfo when present, so a successful refresh mutates the same object
     * that resolveFromCache reads.
     */
    fun refreshHost(
        host: String,
        async: Boolean,
        runNow: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        return refreshAddress(buildAddressInfo(host), async, runNow, refreshSet, actionBefore)
    }

    /**
     * 基于解析的ip字符串，生成对应的 inetAddress
     * @param info 要生成地址的ip信息
     * @return 按域名解析出地址时返回 true
     */
    private fun resolveInetAddress(info: IpInfo): Boolean {
        try {
            if (IpUtil.isIpv4(info.ip)) {
                val address = InetAddress.getByAddress(info.host, IpUtil.toBytes(info.ip))
                if (info.inetAddress == null) info.inetAddress = address
                if (info.inetAddressList == null) info.inetAddressList = CopyOnWriteArrayList(listOf(address))
            } else if (IpUtil.isIpv6(info.ip)) {
                val address = InetAddress.getByName(info.ip)
                if (info.inetAddress == null) info.inetAddress = address
                if (info.inetAddressList == null) info.inetAddressList = CopyOnWriteArrayList(listOf(address))
            } else {
                val addresses = InetAddress.getAllByName(info.ip)
                if (addresses != null) {
                    val addressList = addresses.toList()
                    if (addressList.isNotEmpty()) {
                        info.inetAddress = addressList.first()
                        info.inetAddressList = CopyOnWriteArrayList(addressList)
                        return true
                    }
                }
            }
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail ${info.ip}")
        }
        return false
    }

    /**
     * 可复用ip
     */
    private fun isReusable(ipInfo: IpInfo, port: Int, du: String?, carrier: String?): Boolean {
        // An IP is rejected if it failed within the last 1800000 ms, has a different port, or has
        // a carrier that differs ignoring case. It then passes if either unit set is empty;
        // otherwise the sets must match ignoring case, so "setA" matches "SETA".
        return if ((ipInfo.isFailedRecently(1800000L)
                    || port != ipInfo.port || !ipInfo.carrier.equals(DefaultValueUtils.orEmpty(carrier), true))
        ) {
            false
        } else if (du.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank()) {
            true
        } else {
            DefaultValueUtils.orEmpty(ipInfo.dnUnitSet).equals(du, true)
        }

    }

    /**
     * 完全匹配ip
     */
    private fun matchesIpInfo(
        ipInfo: IpInfo,
        ip: String,
        port: Int,
        du: String?,
        carrier: String?
    ): Boolean {
        // Has the same rules as isReusable but compares the ip string instead of the
        // recent-failure check, so an entry that failed recently still counts as an existing
        // match.
        return if ((ip != ipInfo.ip
                    || port != ipInfo.port || !ipInfo.carrier.equals(DefaultValueUtils.orEmpty(carrier), true))
        ) {
            false
        } else if (du.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank()) {
            true
        } else {
            DefaultValueUtils.orEmpty(ipInfo.dnUnitSet).equals(du, true)
        }
    }

    companion object {
        private const val TAG = "DnsUnionLogic"
    }
}
