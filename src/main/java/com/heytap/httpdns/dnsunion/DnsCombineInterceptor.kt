/*
 * Decides where a lookup's addresses come from within an interceptor chain. Requests forced to
 * local DNS go straight to the next interceptor. Whitelisted hosts with unit mode on use the union
 * logic's IP list. Other hosts use all-net HttpDns only when that is enabled. A null or empty list
 * also falls through to chain.proceed, so later interceptors resolve the host. A non-empty list
 * ends the chain here as a new response with sort level 100.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.Logger
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.model.DnsRequest
import com.heytap.common.bean.LookupResponse
import com.heytap.httpdns.allnet.AllnetDnsLogic
import com.heytap.httpdns.allnet.LocalDnsFilter
import com.heytap.httpdns.env.HttpDnsCodes
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

internal class DnsCombineInterceptor(
        private val dnsCombineLogic: DnsUnionLogic,
        private val logger: Logger?,
        private val domainUnitEnable: Boolean,
        private val allNetHttpDnsEnable: Boolean,
        private val localDnsFilter: LocalDnsFilter?
):LookupInterceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: LookupInterceptor.Chain): LookupResponse {
        val request = chain.request()
        // 强制走localIp，优先级最高
        if (request.getBoolean(HttpDnsCodes.getForceLocalCode(),false) ||
                shouldUseLocalDns(request, localDnsFilter, dnsCombineLogic)) {
            logger?.i(TAG,"domain force local dns")
            return chain.proceed(request)
        }
        val inWhiteList = request.getBoolean(HttpDnsCodes.getHostInWhiteListCode(),false)
        val serverList:List<IpInfo>?

        if (domainUnitEnable && inWhiteList) {
            // 开启了单元化并且命中单元化域名白名单
            logger?.i(TAG,"enter domain unit and ipList")
            // The pair's first element is an optional unit set name and the second is the address
            // list; either may be absent.
            val lookupResult = dnsCombineLogic.lookupIpList(request.address())
            // 根据单元化域名避开取哪个单元IP的测速结果
            if (lookupResult.first != null){
                request.putString(HttpDnsCodes.getDomainUnitSetCode(),lookupResult.first!!)
            }
            serverList = lookupResult.second
        } else if(allNetHttpDnsEnable){
            // 所有域名都走httpDns,并且没有命中单元化域名白名单
            logger?.i(TAG,"dns unit ignore,for not in white list enter all net dns")
            // The last argument is true for plain, non-secure requests.
            serverList = AllnetDnsLogic.lookup(request.address().host(), request.url(), !request.isSecure())
        } else {
            logger?.i(TAG,"dns unit ignore,for not in white list and allNetHttpDnsEnable=$allNetHttpDnsEnable inWhite=$inWhiteList")
            // An empty list forces the fallback to chain.proceed below.
            serverList = emptyList()
        }
        return if (serverList.isNullOrEmpty()){
            chain.proceed(request)
        } else {
            // The builder starts from the same request object that may have received the unit set
            // string above.
            LookupResponse.Builder(chain.request())
                .addresses(serverList.toList())
                .sortLevel(100)
                .build()
        }
    }

    /**
     * An injected filter takes precedence; without one, the static AllnetDnsLogic check runs with
     * the same context, host, port and URL.
     */
    fun shouldUseLocalDns(source: DnsRequest, localDnsFilter: LocalDnsFilter?,
            dnsCombineLogic:DnsUnionLogic):Boolean{
        return if (localDnsFilter!=null) {
            localDnsFilter
                    .isForceLocal(dnsCombineLogic.deviceResource.context,source.address().host(),source.address().port(), source.url())
        } else {
            AllnetDnsLogic
                    .isForceLocal(dnsCombineLogic.deviceResource.context,source.address().host(),source.address().port(), source.url())
        }
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
