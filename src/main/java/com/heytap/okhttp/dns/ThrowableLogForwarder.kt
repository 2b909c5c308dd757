package com.heytap.okhttp.dns

import com.heytap.common.interfaces.ErrorLogger
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * @Desc: forward the throwable to the registered logger component
 */
class ThrowableLogForwarder(val center: HeyCenter) : ExceptionHandler {

    /**
     * Exceptions are dropped when no ErrorLogger component is registered.
     */
    override fun onException(msg: String, throwable: Throwable) {
        center.getComponent(ErrorLogger::class.java)?.onError(msg, throwable)
    }

}
