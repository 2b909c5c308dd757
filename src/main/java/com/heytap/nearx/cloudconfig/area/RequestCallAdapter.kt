/*
 * Turns calls on config interface methods into queries. The factory picks an adapter per return
 * type: a plain type is used directly as the entity type, while Observable<Foo> must be
 * parameterized and marks the result as wrapped, with Foo's raw type as the entity. execute builds
 * QueryParams from the method name and the three types, then lets each parameter handler add
 * values from its matching argument. It then runs the query through RequestFactory with this
 * adapter, whose adapt delegates to ResultAdapter.adapter.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.adapter.CallAdapter
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.util.getParameterUpperBound
import com.heytap.nearx.cloudconfig.util.getRawType
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
open class RequestCallAdapter<T, R> protected constructor(
    private val cloudConfig: CloudConfig,
    private val returnType: Type,
    private val entityType: Type,
    private val isWrapped: Boolean
) : CallAdapter<T, R>, ResultAdapter {

    /**
     * For a List entity, the element type is read from the generic return type: List<Foo> gives
     * Foo, and Observable<List<Foo>> is unwrapped one level further to Foo; any other entity type
     * is returned unchanged.
     */
    open val entityTypeReal: Type
        get() {
            val rawType: Type
            if (entityType == List::class.java) {
                rawType = getParameterUpperBound(
                    0,
                    returnType as ParameterizedType
                ).run {
                    if (isWrapped) {
                        getParameterUpperBound(0, this as ParameterizedType)
                    } else {
                        this
                    }
                }
                return getRawType(rawType)
            }
            return entityType
        }

    companion object {

        val factory: CallAdapter.Factory = object : CallAdapter.Factory {
            override fun get(
                returnType: Type,
                annotations: Array<Annotation>,
                cloudConfig: CloudConfig
            ): CallAdapter<*, *>? {
                val rawType = getRawType(returnType)
                val isObservable = rawType == Observable::class.java
                if (!isObservable) {
                    return RequestCallAdapter<Any, Any>(cloudConfig, returnType, rawType, false)
                }

                // A raw Observable carries no element type, so it is rejected when the adapter is
                // created rather than at call time.
                if (returnType !is ParameterizedType) {
                    val name = "Observable"
                    throw IllegalStateException(
                        name + " return type must be parameterized"
                                + " as " + name + "<Foo> or " + name + "<? extends Foo>"
                    )
                }
                val observableType = getParameterUpperBound(0, returnType)

                return RequestCallAdapter<Any, Any>(
                    cloudConfig,
                    returnType,
                    getRawType(observableType),
                    true
                )
            }
        }
    }

    @Throws(IOException::class)
    override fun execute(name: String?, methodParams: MethodParams, args: Array<Any?>): R? {
        // typeArray keeps the order returnType, entityType, entityTypeReal; for
        // Observable<List<Foo>> that is the full type, List and Foo.
        val queryParams = QueryParams(
            name ?: methodParams.getName(),
            typeArray = arrayOf(returnType, entityType, this.entityTypeReal).asList()
        )

        // Handler indices line up with argument positions; null entries are parameters without a
        // handler and are skipped.
        methodParams.getParameterHandlers()?.let { handlers ->
            for ((position, handler) in handlers.withIndex()) {
                if (handler != null) {
                    // Each handler reads the argument at its own parameter's position.
                    val value = if (args != null) {
                        args[position]
                    } else {
                        null
                    }
                    handler.addCountryCode(queryParams, value)
                }
            }
        }

        // config_code is put only after every handler has run.
        queryParams.put("config_code", queryParams.configCode)

        // This adapter is passed to the query as its result adapter, so adapt below converts the
        // raw result list into the return value.
        return RequestFactory.create<Any>(cloudConfig, name ?: methodParams.getName(), isWrapped)
            .query(queryParams, this)
    }

    override fun <ResultT, ReturnT> adapt(queryParams: QueryParams, list: List<ResultT>?): ReturnT? {
        return ResultAdapter.adapter.adapt(queryParams, list)
    }
}
