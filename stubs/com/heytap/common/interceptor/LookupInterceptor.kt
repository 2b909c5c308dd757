// Stand-in for the network SDK base library's lookup chain: each interceptor may answer or pass the request on.
package com.heytap.common.interceptor

import com.heytap.common.bean.LookupResponse
import com.heytap.common.model.DnsRequest
import java.net.UnknownHostException

interface LookupInterceptor {
    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): LookupResponse

    interface Chain {
        fun request(): DnsRequest

        @Throws(UnknownHostException::class)
        fun proceed(request: DnsRequest): LookupResponse
    }
}
