/*
 * Turns a config's state changes into query results. `query` registers this object with the
 * config's trace and returns an observable that reruns the query on the default scheduler each
 * time the config code is dispatched. Dispatches come from two places: subscribing, when the
 * current state already allows it, and state changes passed to `invoke`. The `fired` flag records
 * that a dispatch has happened.
 */
package com.heytap.nearx.cloudconfig.area

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.ConfigStates
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.Observer
import java.util.concurrent.atomic.AtomicBoolean

internal class ConfigObservable<T>(private val cloudConfig: CloudConfig, configCode: String) :
        RequestFactory<T>(cloudConfig, configCode), Observer<Int> {

    /**
     * Set by every `fireEvent` and never reset here. While the config is active, loaded and failed
     * states fire through `onConfigStateChanged` only while this is false, so that branch fires at
     * most once.
     */
    private val fired: AtomicBoolean = AtomicBoolean(false)
    /**
     * Looked up once per instance; it supplies the state checks and the subscriber list this
     * object joins in `query`.
     */
    private val configTrace: ConfigTrace = cloudConfig.configTraceFor(configCode)
    private val observable: Observable<String> = Observable.create(object : OnSubscribe<String> {
        override fun subscribe(subscriber: (String) -> Unit) {
            // On subscribing it fires at once only if a result can already exist. When
            // `cloudConfig` is active, that means the state is loaded or failed; when it is not
            // active, the state must be init or failed. Otherwise the subscriber waits for a later
            // state change.
            val state: Int = configTrace.state
            if (cloudConfig.isActive) {
                if (ConfigStates.isLoaded(state) || ConfigStates.isFailed(state)) {
                    fireEvent("onConfigSubscribed, fireEvent user localResult ${configTrace.describe()}")
                }
            } else {
                if (ConfigStates.isInit(state) || ConfigStates.isFailed(state))
                    fireEvent("onConfigSubscribed, fireEvent with netResult $state")
                else
                    cloudConfig.logger.d(
                        tag,
                        "onConfigSubscribed, wait for Init ..."
                    )
            }
        }
    }, {
        // Runs when the observable is disposed; removing this subscriber stops the trace from
        // calling `invoke`, so later states no longer dispatch.
        configTrace.removeSubscriber(this)
        cloudConfig.logger.d(
            tag,
            "onDisposed, unregister current observable ... "
        )
    })

    /**
     * The subscriber is added before the observable is returned, so no state change is missed. The
     * dispatched value is ignored by `map`, which reruns `runQuery` on every dispatch.
     */
    override fun <R> query(queryParams: QueryParams, adapter: ResultAdapter): R? {
        configTrace.addSubscriber(this)
        return observable.observeOn(Scheduler.getDefault()).map {
            val result = runQuery<R>(queryParams, adapter)
            // A null result is reported through the observable's error path, yet `map` still
            // yields null for that dispatch.
            if (result == null) onError(IllegalStateException("未匹配到符合条件的数据"))
            result
        } as R
    }

    /**
     * Init and cloud states always fire. Otherwise, on an active config that has not fired, failed
     * fires and loaded fires only when `cloudConfig.isFired` is false. Everything else just logs.
     * Example: active, `fired` false, state loaded, `cloudConfig.isFired` true leads to a log and
     * a return without a dispatch.
     */
    fun onConfigStateChanged(state: Int) {
        val tipsMessage =
            when {
                ConfigStates.isInit(state) || configTrace.isCloudState(state) ->
                    "onConfigChanged, fireEvent with state: ${configTrace.describe()}..."
                cloudConfig.isActive && !fired.get() ->
                    when {
                        ConfigStates.isLoaded(state) && !cloudConfig.isFired ->
                            "onConfigLoaded, fireEvent for first time, state: ${configTrace.describe()}"
                        ConfigStates.isFailed(state) ->
                            "onConfigFailed, fireEvent for first time, state: ${configTrace.describe(
                                true
                            )}"
                        else -> {
                            cloudConfig.logger.d(
                                tag,
                                "onConfigStateChanged,  need not fireEvent, state: ${configTrace.describe()}"
                            )
                            return
                        }
                    }
                else -> {
                    cloudConfig.logger.d(
                        tag,
                        "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.describe()}"
                    )
                    return
                }
            }
        fireEvent(tipsMessage)
    }

    private fun fireEvent(message: String) {
        // Dispatching the config code is what makes each subscriber's `map` run the query again.
        observable.dispatchResult(configCode)
        fired.set(true)
        cloudConfig.logger.d(tag, message)
    }

    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    /**
     * Entry point the trace calls with each new state.
     */
    override fun invoke(state: Int) {
        onConfigStateChanged(state)
    }

}
