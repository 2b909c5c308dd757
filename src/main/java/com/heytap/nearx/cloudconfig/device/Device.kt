/*
 * Reads Android system property strings, returning def when a key is unset, and holds an APK's
 * build info.
 */
package com.heytap.nearx.cloudconfig.device

/** Reads Android system properties. */
object SystemProperties {
    fun get(key: String, def: String): String = android.os.SystemProperties.get(key, def)
}

class ApkBuildInfo(val channelId: String, val builderNum: String, val region: String)
