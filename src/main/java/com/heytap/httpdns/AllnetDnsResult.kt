package com.heytap.httpdns

/**
 * 全网替换通知结果。
 */
class AllnetDnsResult() {

    /**
     * All three fields start false or null, so a result that was never set reads as unreachable,
     * not cached and without an error.
     */
    private var reachable = false

    private var fromCache = false

    private var errorMessage : String? = null

    /**
     * Clears every field back to its initial value so one instance can be reused; the error
     * message becomes null, not an empty string.
     */
    fun reset() {
        reachable = false
        fromCache = false
        errorMessage = null
    }

    /**
     * 设置是否可达。
     * @param reachable 可达性。
     */
    fun setReachable(reachable: Boolean) {
        this.reachable = reachable
    }

    /**
     * 判断是否通。
     * @return true 可通
     */
    fun isReachable() = reachable

    /**
     * 设置是否是从缓存中来。
     * @param fromCache 是否来自缓存。
     */
    fun setFromCache(fromCache: Boolean) {
        this.fromCache = fromCache
    }

    /**
     * 是否从缓存中来。
     * @return true 来自缓存。
     */
    fun isFromCache() = fromCache

    /**
     * 设置错误信息。
     * @param error 错误信息。
     */
    fun setErrorMessage(error: String?) {
        this.errorMessage = error
    }

    /**
     * 获取设置的错误信息。
     * @return 错误信息。
     */
    fun getErrorMessage(): String? = errorMessage
}
