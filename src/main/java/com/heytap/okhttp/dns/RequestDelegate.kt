/*
 * Adapts a RequestHandler to the cloud config NetworkRequester interface by passing each
 * NetRequest to doRequest and returning its NetResponse.
 */
package com.heytap.okhttp.dns

import com.heytap.common.interfaces.RequestHandler
import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import com.heytap.nearx.net.NetworkRequester

import java.io.IOException

/**
 * @Desc: add method for execute config request
 */
class RequestDelegate(val requestHandler: RequestHandler) : NetworkRequester {

    @Throws(IOException::class)
    override fun execute(request: NetRequest): NetResponse {
        // An IOException from doRequest goes straight to the caller.
        return requestHandler.doRequest(request)
    }
}
