package com.heytap.httpdns.serverHost

/**
 * A GET on a server-host path with query parameters. The parser turns the response (null when the
 * host could not be reached) into a result; the check says if that result counts. With
 * tryNextHost a result that does not count is asked of the next server host.
 */
class ServerHostRequest<T>(val path: String, val tryNextHost: Boolean) {
    /**
     * Keeps parameters in order. Adding the same key again overwrites its value.
     */
    val params = LinkedHashMap<String, String>()
    /**
     * By default any non-null result counts, including an empty list.
     */
    private var check: (T?) -> Boolean = { it != null }
    /**
     * By default the parser gives null, so a request without parse never counts.
     */
    private var parser: (ServerHostResponse?) -> T? = { null }

    fun checkResult(block: (T?) -> Boolean) = apply { check = block }

    fun parse(block: (ServerHostResponse?) -> T?) = apply { parser = block }

    fun addParam(key: String, value: String) = apply { params[key] = value }

    fun resultOf(response: ServerHostResponse?) = parser(response)

    fun isValid(result: T?) = check(result)
}

class ServerHostResponse(private val code: Int, private val message: String?, private val headers: Map<String, String>, private val body: String?) {
    /**
     * Only 2xx counts. Redirects and errors do not.
     */
    fun isSuccess() = code in 200..299

    fun message() = message

    fun headers() = headers

    fun body() = body
}
