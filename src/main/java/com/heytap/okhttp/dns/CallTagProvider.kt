/*
 * Exposes the typed tags of a call's request through ITagProvider.
 */
package com.heytap.okhttp.dns

import com.heytap.common.iinterface.ITagProvider
import com.heytap.nearx.okhttp3.Call

class CallTagProvider internal constructor(private val call: Call) : ITagProvider {
    override fun <T : Any?> getTag(type: Class<out T>): T? {
        return call.request().tag(type)
    }
}
