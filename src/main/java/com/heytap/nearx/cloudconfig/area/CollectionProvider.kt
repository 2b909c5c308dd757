package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigResult
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.io.File

/** A provider of a file-backed config that tells a listener about the config's file. */
internal interface CollectionProvider<T> : ConfigProvider<T> {
    fun setFileListener(listener: (String, File) -> Unit)
}

/**
 * Answers queries for a file config (type 2) from its stored file: its config id, version and
 * path; no file, no result. Tells its file listener the file when set and on each change.
 */
internal class FileCollectionProvider(private val configTrace: ConfigTrace) : CollectionProvider<ConfigResult> {

    private var listener: ((String, File) -> Unit)? = null

    /**
     * Re-read on each access, so a file replaced or removed on disk is seen; a directory or
     * missing path gives null.
     */
    private val file: File?
        get() = File(configTrace.configPath).takeIf { it.isFile }

    override fun queryConfigs(queryParams: QueryParams): List<ConfigResult> = listOfNotNull(file?.let {
        ConfigResult(configTrace.configId, configTrace.configVersion, listOf(ConfigItem(it.name, it.absolutePath)), flag = true)
    })

    override fun setFileListener(listener: (String, File) -> Unit) {
        this.listener = listener
        // Fires at once when the file already exists, so a listener set late still gets it.
        file?.let { listener(configTrace.configId, it) }
    }

    override fun onConfigChanged(configId: String, effectState: Int, moduleName: String) {
        // Other configs' changes are ignored; a change with no file on disk notifies nobody.
        if (configId == configTrace.configId) file?.let { listener?.invoke(configId, it) }
    }
}
