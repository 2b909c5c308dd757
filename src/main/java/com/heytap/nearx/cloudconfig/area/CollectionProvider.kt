package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.api.ConfigProvider
import java.io.File

/** A provider of a file-backed config that tells a listener about the config's file. */
internal interface CollectionProvider<T> : ConfigProvider<T> {
    fun setFileListener(listener: (String, File) -> Unit)
}
