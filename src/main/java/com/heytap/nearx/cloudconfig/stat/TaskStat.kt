package com.heytap.nearx.cloudconfig.stat

import com.heytap.common.Logger

/** Logs the steps of unpacking one config and keeps its last error. */
class TaskStat(private val logger: Logger, private val configId: String) {
    /**
     * Only the last error is kept; a later onError replaces an earlier one.
     */
    var error: Throwable? = null
        private set

    fun onStep(step: Int, detail: Any? = null) {
        logger.d("TaskStat", "$configId step $step ${detail ?: ""}")
    }

    fun onError(e: Throwable) {
        error = e
        logger.e("TaskStat", "$configId failed", e)
    }
}
