/*
 * Source hook, called with each new subscriber so values can start flowing.
 */
package com.heytap.nearx.cloudconfig.observable

interface OnSubscribe<T> {

    fun subscribe(subscriber: (T) -> Unit)
}
