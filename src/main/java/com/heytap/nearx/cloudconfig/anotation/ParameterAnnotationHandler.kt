package com.heytap.nearx.cloudconfig.anotation

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/** Builds the handler for a service method parameter annotated with what it supports. */
interface ParameterAnnotationHandler {
    fun supports(annotation: Annotation): Boolean

    /**
     * annotation is the matched one among annotations; parameterIndex counts from 0, as
     * parameterError expects.
     */
    fun <T> create(
        cloudConfigCtrl: CloudConfig,
        method: Method,
        parameterIndex: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<T>
}
