/*
 * Tracks one config's stored form and state. Assigning state runs each subscriber on the setting
 * thread, in the order they were added.
 */
package com.heytap.nearx.cloudconfig.bean

import java.util.concurrent.CopyOnWriteArrayList

/** One config's type, version, stored path and state; each new state is told to the subscribers. */
class ConfigTrace(val configId: String) {
    var configType = 0
    var configVersion = 0
    var configPath = ""
    var localState = 0
    /**
     * Copy-on-write, so a subscriber may remove itself during a callback without disturbing the
     * loop.
     */
    private val subscribers = CopyOnWriteArrayList<(Int) -> Unit>()

    var state = ConfigStates.DEFAULT
        set(value) {
            field = value
            subscribers.forEach { it(value) }
        }

    fun addSubscriber(subscriber: (Int) -> Unit) {
        // Adding the same lambda instance twice still gives only one call per change.
        subscribers.addIfAbsent(subscriber)
    }

    fun removeSubscriber(subscriber: (Int) -> Unit) {
        subscribers.remove(subscriber)
    }

    /**
     * Only UPDATED counts as coming from the cloud; INIT came from the local cache.
     */
    fun isCloudState(state: Int) = state == ConfigStates.UPDATED

    fun describe(verbose: Boolean = false) = "ConfigTrace($configId, version=$configVersion, state=$state" +
            (if (verbose) ", type=$configType, localState=$localState, path=$configPath)" else ")")
}
