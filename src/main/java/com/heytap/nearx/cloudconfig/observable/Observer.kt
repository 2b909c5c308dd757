/*
 * One type that receives values and, through ErrorObserver, errors.
 */
package com.heytap.nearx.cloudconfig.observable

interface Observer<T> : (T) -> Unit, ErrorObserver
