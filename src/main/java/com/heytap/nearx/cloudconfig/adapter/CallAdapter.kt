package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.MethodParams
import java.lang.reflect.Type

/** Runs one service method's query and gives its return value. */
interface CallAdapter<T, R> {
    /**
     * The result may be null; args holds the method's call arguments.
     */
    fun execute(name: String?, methodParams: MethodParams, args: Array<Any?>): R?

    interface Factory {
        // A null result means this factory gives no adapter for the type.
        fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?
    }
}
