/*
 * Only DEV and TEST count as debug.
 */
package com.heytap.httpdns.env

fun EnvType.isDebug():Boolean{
    return when(this){
        EnvType.DEV, EnvType.TEST -> true
        else -> false
    }
}
