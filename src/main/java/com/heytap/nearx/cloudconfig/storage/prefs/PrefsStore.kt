/*
 * Keeps values in one private shared-preferences file.
 */
package com.heytap.nearx.cloudconfig.storage.prefs

import android.content.Context
import android.content.SharedPreferences

/** Shared preferences of the cloud config, opened by CloudConfig's build. */
object PrefsStore {
    /**
     * init must run before any put or get, or this lateinit access throws.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("NearxCloudConfigStore", Context.MODE_PRIVATE)
    }

    /**
     * apply() writes asynchronously. Missing keys read back as null or 0L.
     */
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getString(key: String): String? = prefs.getString(key, null)
    fun getLong(key: String): Long = prefs.getLong(key, 0L)
}
