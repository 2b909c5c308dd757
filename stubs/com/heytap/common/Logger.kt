// Stand-in for the network SDK base library's logger (com.heytap.common): writes to logcat from its level up.
package com.heytap.common

import android.util.Log

class Logger @JvmOverloads constructor(private val level: LogLevel = LogLevel.LEVEL_INFO) {

    fun v(tag: String, msg: String) = println(LogLevel.LEVEL_VERBOSE, tag, msg, null)
    fun d(tag: String, msg: String) = println(LogLevel.LEVEL_DEBUG, tag, msg, null)
    fun i(tag: String, msg: String) = println(LogLevel.LEVEL_INFO, tag, msg, null)
    fun w(tag: String, msg: String) = println(LogLevel.LEVEL_WARNING, tag, msg, null)
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) = println(LogLevel.LEVEL_ERROR, tag, msg, t)

    fun verbose(tag: String, msg: String) = v(tag, msg)
    fun debug(tag: String, msg: String) = d(tag, msg)
    fun log(tag: String, msg: String) = d(tag, msg)
    fun info(tag: String, msg: String) = i(tag, msg)
    fun warn(tag: String, msg: String) = w(tag, msg)
    @JvmOverloads
    fun error(tag: String, msg: String, t: Throwable? = null) = e(tag, msg, t)

    private fun println(at: LogLevel, tag: String, msg: String, t: Throwable?) {
        if (at.priority < level.priority) return
        Log.println(at.priority, tag, if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }
}
