// Stand-in for the network SDK's transport types (com.heytap.nearx.net): a GET request, its response, the requester
// that executes it and the network availability check.
package com.heytap.nearx.net

import java.io.IOException

class NetRequest(val url: String)

class NetResponse(val code: Int, val body: ByteArray)

interface NetworkRequester {
    @Throws(IOException::class)
    fun execute(request: NetRequest): NetResponse
}

interface NetworkAvailability {
    fun isAvailable(): Boolean
}
