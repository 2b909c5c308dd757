// Stand-ins for the OkHttp fork's call and request helpers (com.heytap.nearx.okhttp.extension.util): a call's stat
// record, a request's attach info, the network detector's maker and the ext service.
package com.heytap.nearx.okhttp.extension.util

import android.content.Context
import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.iinterface.IExtService
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

class HttpStat {
    val errorMessage = StringBuilder()
}

class CallStat {
    val httpStat = HttpStat()
}

object CallExtFunc {
    private val stats = Collections.synchronizedMap(WeakHashMap<Call, CallStat>())

    /** A call's stat record, made when the call starts. */
    fun startCallStat(call: Call) = CallStat().also { stats[call] = it }

    fun getCallStat(call: Call): CallStat? = stats[call]
}

object RequestAttachUtil {
    fun attachInfo(request: Request): RequestAttachInfo? = request.tag(RequestAttachInfo::class.java)
}

object NetworkDetectorHelper {
    fun createManager(context: Context, productId: String, cloudConfig: CloudConfig) =
        NetworkDetectorManager(context, productId, cloudConfig)
}

class ExtServiceImpl : IExtService
