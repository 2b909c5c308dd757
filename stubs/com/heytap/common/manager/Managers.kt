// Stand-ins for the network SDK base library's managers (com.heytap.common.manager): the context holder and the
// storage names of an app id.
package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IContextInfo

class ContextInfo(val context: Context, val logger: Logger) : IContextInfo

class StorageNames(val context: Context, val logger: Logger, private val appId: String) {
    private val suffix = if (appId.isEmpty()) "" else "_$appId"

    fun spName() = "net_sdk$suffix"

    fun dbName() = "net_sdk$suffix.db"
}
