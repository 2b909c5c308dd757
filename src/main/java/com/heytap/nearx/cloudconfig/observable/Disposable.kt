/*
 * Callback contracts for ending a subscription and receiving its errors.
 */
package com.heytap.nearx.cloudconfig.observable

interface Disposable {
    fun dispose()
}

interface ErrorObserver {
    fun onError(e: Throwable)
}
