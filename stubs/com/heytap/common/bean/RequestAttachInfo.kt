// Stand-in for the network SDK base library's per-request settings (com.heytap.common.bean), carried as a request
// tag: retry counters, the response code that asked for a retry, and the redirect / retry switches.
package com.heytap.common.bean

enum class BooleanFlag { NONE, TRUE, FALSE }

class RetryCount(var count: Int = 0)

class RequestAttachInfo {
    val hostRetryCount: RetryCount? = RetryCount()
    val ipRetryCount: RetryCount? = RetryCount()
    var responseCode: Int? = null
    var followRedirects = BooleanFlag.NONE
    var followSslRedirects = BooleanFlag.NONE
    var retryOnConnectionFailure = BooleanFlag.NONE
}
