/*
 * Reflection helpers for service method types, plus helpers for logging and process names.
 */
package com.heytap.nearx.cloudconfig.util

import android.app.Application
import android.content.Context
import android.util.Log
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * True when a type still has unresolved parts. For example, List<String> gives false, while
 * List<T> gives true because a TypeVariable falls to the else branch.
 */
fun hasTypeVariable(type: Type): Boolean = when (type) {
    is Class<*> -> false
    is ParameterizedType -> type.actualTypeArguments.any { hasTypeVariable(it) }
    is GenericArrayType -> hasTypeVariable(type.genericComponentType)
    else -> true
}

/**
 * index is zero-based but printed one-based, so index 0 reads "(parameter #1)".
 */
fun parameterError(method: Method, index: Int, message: String, vararg args: Any): RuntimeException =
    IllegalArgumentException(
        message.format(*args) + " (parameter #${index + 1}) for method ${method.declaringClass.simpleName}.${method.name}"
    )

/**
 * A wildcard gives its first upper bound, so List<? extends Foo> with index 0 gives Foo.
 */
fun getParameterUpperBound(index: Int, type: ParameterizedType): Type =
    type.actualTypeArguments[index].let { if (it is WildcardType) it.upperBounds[0] else it }

fun getRawType(type: Type): Class<*> = when (type) {
    is Class<*> -> type
    is ParameterizedType -> type.rawType as Class<*>
    is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
    is WildcardType -> getRawType(type.upperBounds[0])
    else -> Any::class.java
}

/** Makes a name safe for files, databases and prefs: each character other than A-Z, a-z, 0-9 becomes '_'. */
fun formatName(name: String): String = name.replace(Regex("[^A-Za-z0-9]"), "_")

object LogUtils {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object ProcessUtils {
    /**
     * Falls back to the package name when the platform returns no process name.
     */
    fun getProcessName(context: Context): String = Application.getProcessName() ?: context.packageName
}
