/*
 * EventListener.Factory wrapper that gives each call a StatEventListener around the delegate's
 * listener, together with the center's HttpStatHelper. That helper is null when stats are disabled
 * or there is no center. wrap unwraps an existing StatEventListenerFactory, so wrappers never nest
 * and the newest center replaces the old one.
 */
package com.heytap.okhttp.dns

import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import kotlin.jvm.JvmStatic

class StatEventListenerFactory private constructor(
    val delegate: EventListener.Factory,
    private val heyCenter: HeyCenter?
) :
    EventListener.Factory {

    override fun create(call: Call): EventListener {
        // Looked up on every call, so a helper registered after the factory was built is still
        // picked up.
        val statHelper = heyCenter?.getComponent(HttpStatHelper::class.java)
        return StatEventListener(
            delegate.create(call),
            heyCenter,
            statHelper
        )
    }

    companion object {
        @JvmStatic
        fun wrap(factory: EventListener.Factory, center: HeyCenter?): EventListener.Factory {
            return if (factory is StatEventListenerFactory) {
                StatEventListenerFactory(factory.delegate, center)
            } else {
                StatEventListenerFactory(factory, center)
            }
        }
    }
}
