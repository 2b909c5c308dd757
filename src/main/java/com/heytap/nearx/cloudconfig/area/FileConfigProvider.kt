/*
 * Answers queries for a file-based config from the directory named by its trace. Some local states
 * get a placeholder result. Otherwise the directory's TapManifest is parsed, and each listed item
 * is matched to a file of the same name there. A single listener is given the config id and
 * directory in two cases: when it is set on a loaded or failed config, and whenever
 * `onConfigChanged` reports this config with an existing directory.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigResult
import com.heytap.nearx.cloudconfig.bean.ConfigStates
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class FileConfigProvider(private val configTrace: ConfigTrace) : ConfigProvider<ConfigResult> {

    /**
     * Only one listener is kept; setting a different one replaces it.
     */
    private var listener: ((String, File) -> Unit)? = null

    private val configId: String = configTrace.configId
    /**
     * Reassigned by `onConfigChanged` to a File built from the trace's current path, so later
     * queries and notifications use that directory.
     */
    private var configDir: File = File(configTrace.configPath)

    @Throws(IOException::class)
    override fun queryConfigs(queryParams: QueryParams): List<ConfigResult> {
        val localConfigs: MutableList<ConfigResult> = CopyOnWriteArrayList()
        val files: MutableMap<String, String> = ConcurrentHashMap()
        val assetItems: MutableList<ConfigItem> = CopyOnWriteArrayList()

        // Local states are checked first; when one yields a placeholder, the directory is never
        // read.
        addLocalState(localConfigs)

        if (localConfigs.isNotEmpty()) return localConfigs

        // A missing directory, or a path that is a plain file, yields one default `ConfigResult`.
        if (configDir.exists() && configDir.isDirectory) {
            configDir.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    val json = if (it.canRead()) it.readBytes() else ByteArray(0)
                    // An empty or unreadable manifest adds nothing, which leaves the list empty.
                    if (it.canRead() && json.isNotEmpty()) localConfigs.add(
                        ConfigResult.parse(
                            json
                        )
                    )

                } else {
                    // Every file other than the manifest is recorded by name with its absolute
                    // path, for matching against manifest items.
                    files[it.name] = it.absolutePath
                }
            }
            // With no manifest, or an empty or unreadable one, it answers as a config not stored.
            if (localConfigs.isEmpty()) return listOf(ConfigResult())
            // Only the first parsed result is used. Example: manifest items "a" and "b" with only
            // a file "a" present give "a" that file's absolute path and "b" a null path.
            localConfigs[0].items.forEach { configItem ->
                val matched = files.filter {
                    // An item takes the stored file of exactly its name.
                    it.key == configItem.name
                }
                assetItems.add(
                    configItem.copy(
                        path = matched.values.firstOrNull()
                    )
                )
            }

            // The stored result is replaced by a copy holding the matched items, with `flag` true
            // and `state` 0.
            localConfigs[0] = localConfigs[0].copy(items = assetItems, flag = true, state = 0)
        } else
            return listOf(ConfigResult())

        return localConfigs
    }

    private fun notifyListener() {
        listener?.invoke(configId, configDir)
    }

    fun setFileListener(fileListener: (String, File) -> Unit) {
        // Passing the listener already held does nothing, so it is not notified twice. A new
        // listener is told at once only when the trace is loaded or failed; otherwise it waits for
        // `onConfigChanged`.
        if (this.listener != fileListener) {
            this.listener = fileListener
            if (ConfigStates.isLoaded(configTrace.state) ||
                ConfigStates.isFailed(configTrace.state)
            ) notifyListener()
        }
    }

    /**
     * Reports for other config ids, and a directory that does not exist, are ignored. The
     * directory is stored before notifying, so the listener and later queries see the same one.
     */
    override fun onConfigChanged(configId: String, effectState: Int, moduleName: String) {
        val configDir = File(configTrace.configPath)
        if (configTrace.configId == configId && configDir.exists()) {
            this.configDir = configDir
            notifyListener()
        }
    }

    // some local states answer with a placeholder result instead of scanning the directory
    private fun addLocalState(localConfigs: MutableList<ConfigResult>) {
        // Traced values: -8 and -1 pass the trace's `configVersion` with a last argument of 1. -3
        // passes -2 with 1, and -2 passes -3 with 2. Any other local state adds nothing, so
        // `queryConfigs` goes on to scan the directory.
        when (configTrace.localState) {
            -8 -> {
                localConfigs.add(
                    ConfigResult(
                        configId,
                        configTrace.configVersion,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -3 -> {
                localConfigs.add(
                    ConfigResult(
                        configId,
                        -2,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -2 -> {
                localConfigs.add(
                    ConfigResult(
                        configId,
                        -3,
                        emptyList(),
                        null,
                        false,
                        2
                    )
                )
            }
            -1 -> {
                localConfigs.add(
                    ConfigResult(
                        configId,
                        configTrace.configVersion,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
        }
    }
}
