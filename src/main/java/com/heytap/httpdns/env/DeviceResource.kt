/*
 * Bundles the context, logger, preferences, device info and IO executor that HttpDns code needs.
 * It keeps the TAP-GSLB-KEY value in an in-memory store that is backed by SharedPreferences. Reads
 * pass the store a loader that pulls the key from preferences. Saves write to the store and then
 * commit to preferences. The version helpers read host and global versions from preferences and
 * default to 0.
 */
package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.MemoryStore
import com.heytap.common.device.DeviceInfo
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.gslb.GslbCommandHandler
import java.util.concurrent.ExecutorService

class DeviceResource(
        val context: Context,
        val logger: Logger,
        val spConfig: SharedPreferences,
        val deviceInfo: DeviceInfo,
        val ioExecutor: ExecutorService) {

    private val tag = "DeviceResource"

    /**
     * The store is obtained on first use, not at construction.
     */
    private val gslbStore = lazy {
        HttpDnsManager.obtainExecutorHolder(ioExecutor)
    }

    init {
        // Lets DeviceInfo pull the current key on demand instead of receiving a copy.
        deviceInfo?.setGslbKeyProvider {
            getTapGslbKey()
        }
    }

    fun getTapGslbKey(): String {
        val values = getGslbStore()?.query {
            spConfig.getString("TAP-GSLB-KEY",null)?.let { listOf(it) }
                    ?: emptyList()
        }?.withKey("TAP-GSLB-KEY")?.get("TAP-GSLB-KEY")
        // With no store or no stored value, the result is an empty string.
        return if (!values.isNullOrEmpty()) {
            values[0]
        } else {
            ""
        }
    }

    fun getGlobalVersion(): Long {
        return spConfig.getLong(GslbCommandHandler.globalVersionKey, 0L)
    }

    fun saveTapGslbKey(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        logger.d(tag, "saveTapGslbKey value:$value")
        // 内存
        if (value != getTapGslbKey()) {
            getGslbStore()?.editor()?.put("TAP-GSLB-KEY", listOf(value))
            // 写到本地缓存
            spConfig.edit()?.run {
                putString("TAP-GSLB-KEY", value)
                // commit writes synchronously before the method returns.
                commit()
            }
        }
    }

    fun getVersionsString(host: String): String {
        // Host version 3 and global version 7 give "3,7".
        return  "${getHostVersion(host)},${getGlobalVersion()}"
    }

    fun getHostVersion(host: String): Long {
        // The per-host key is the host version prefix with the host appended.
        return spConfig.getLong(GslbCommandHandler.hostVersionPrefix + host, 0L)
    }

    private fun getGslbStore(): MemoryStore<String>? {
        return gslbStore.value
    }
}
