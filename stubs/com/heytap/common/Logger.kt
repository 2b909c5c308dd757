// Stand-in for the network SDK base library's logger (com.heytap.common): writes to logcat from its level up, and to
// the caller's log hook when one is set.
package com.heytap.common

import android.util.Log

fun interface LogHook {
    fun log(level: LogLevel, tag: String, msg: String)
}

class Logger @JvmOverloads constructor(private val level: LogLevel = LogLevel.LEVEL_INFO) {
    @Volatile
    private var hook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        this.hook = hook
    }

    fun d(tag: String, msg: String) = println(LogLevel.LEVEL_DEBUG, tag, msg, null)
    fun i(tag: String, msg: String) = println(LogLevel.LEVEL_INFO, tag, msg, null)
    fun w(tag: String, msg: String) = println(LogLevel.LEVEL_WARNING, tag, msg, null)
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) = println(LogLevel.LEVEL_ERROR, tag, msg, t)

    fun verbose(tag: String, msg: String) = println(LogLevel.LEVEL_VERBOSE, tag, msg, null)
    fun debug(tag: String, msg: String) = d(tag, msg)
    fun log(tag: String, msg: String) = d(tag, msg)
    fun info(tag: String, msg: String) = i(tag, msg)
    fun warn(tag: String, msg: String) = w(tag, msg)
    @JvmOverloads
    fun error(tag: String, msg: String, t: Throwable? = null) = e(tag, msg, t)

    private fun println(at: LogLevel, tag: String, msg: String, t: Throwable?) {
        if (at.priority < level.priority) return
        hook?.log(at, tag, msg)
        Log.println(at.priority, tag, if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }
}
