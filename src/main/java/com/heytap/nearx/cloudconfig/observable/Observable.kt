/*
 * Keeps a list of observers and pushes values to them through dispatchResult and errors through
 * onError. subscribeInternal registers an observer, hands it to the OnSubscribe source and returns
 * a Disposable that removes it. When the last observer leaves, onDispose runs. subscribeOn,
 * observeOn and map each build a new Observable whose source subscribes to this one with a
 * forwarding lambda. A value therefore flows from the upstream dispatch, through the scheduler or
 * transformer, into the downstream subscriber. Disposing a derived Observable calls dispose on its
 * upstream.
 */
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 通知中心
 */
class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDispose: (() -> Unit)?
) {

    /**
     * Copy-on-write: forEach in dispatch walks a snapshot, so an observer that removes itself
     * while handling a value does not disturb the loop.
     */
    private val observers: MutableList<Observer<T>> = CopyOnWriteArrayList<Observer<T>>()
    /**
     * Set only by subscribeOn; a second call on the same instance throws.
     */
    private var scheduler: Scheduler? = null

    companion object {

        @JvmOverloads
        fun <T> create(
            onSubscribe: OnSubscribe<T>,
            onDispose: (() -> Unit)? = null
        ): Observable<T> {
            return Observable(onSubscribe, onDispose)
        }

        /**
         * Drops the call when either the value or the observer is null, so a map transformer
         * returning null delivers nothing.
         */
        private fun <T> notifyNext(observer: ((T) -> Unit)?, t: T) {
            t?.let {
                observer?.let {
                    observer(t)
                }
            }
        }
    }

    fun subscribeInternal(subscriber: Observer<T>, attach: Boolean = false): Disposable {
        // Prevents duplicate registration: subscribing the same observer twice still delivers each
        // value to it once.
        if (!observers.contains(subscriber)) {
            this.observers.add(subscriber)
        }

        try {
            // An exception from the source is sent to every registered observer's onError, not
            // only to this subscriber.
            this.onSubscribe.subscribe(subscriber)
        } catch (e: Exception) {
            onError(e)
        }

        val subscription = object : Disposable {
            override fun dispose() {
                // The emptiness check runs inside the lock, after this call removed its observer,
                // so only the disposal that removes the last observer invokes onDispose.
                synchronized(observers) {
                    if (observers.indexOf(subscriber) >= 0) {
                        observers.remove(subscriber)
                        if (observers.isEmpty()) {
                            onDispose?.invoke()
                        }
                    }
                }
            }

        }
        // With attach, a SafeObserver keeps the Disposable and unsubscribes after its first value
        // or error; any other observer is disposed at once.
        if (attach) {
            (subscriber as? SafeObserver<*>)?.setDisposable(subscription) ?: subscription.dispose()
        }
        return subscription
    }

    fun subscribe(subscriber: (T) -> Unit): Disposable {
        // No attach, so the observer stays registered across values until disposed.
        return subscribeInternal(SafeObserver(subscriber, null))
    }

    fun subscribe(subscriber: (T) -> Unit, onError: ((Throwable) -> Unit)?): Disposable {
        return subscribeInternal(SafeObserver(subscriber, onError))
    }

    private class SubscribeOnErrorForwarder<T>(private val observer: (T) -> Unit) :
        (Throwable) -> Unit {
        /**
         * Errors reach the subscriber only if it implements ErrorObserver; otherwise they are
         * dropped.
         */
        override fun invoke(p1: Throwable) {
            (observer as? ErrorObserver)?.onError(p1)
        }
    }

    private class ObserveOnErrorForwarder<T>(private val observer: (T) -> Unit) :
        (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            (observer as? ErrorObserver)?.onError(p1)
        }
    }

    private class MapErrorForwarder<T>(private val observer: (T) -> Unit) : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            (observer as? ErrorObserver)?.onError(p1)
        }
    }


    /**
     * The returned Observable subscribes to this one and hands each value to the scheduler's
     * dispatcher, so the subscriber runs on that scheduler's thread.
     */
    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        if (this.scheduler != null) throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        this.scheduler = scheduler
        return create(onSubscribe = object : OnSubscribe<T> {
            override fun subscribe(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    scheduler.dispatcher.dispatch(Runnable {
                        notifyNext(subscriber, it)
                    })
                }, SubscribeOnErrorForwarder(subscriber))
            }
        }, onDispose = {
            this.dispose()
        })
    }

    /**
     * Like subscribeOn, but it does not set this instance's scheduler, so it can follow
     * subscribeOn. If this instance has a scheduler, the new Observable's scheduler field is set
     * to it too.
     */
    fun observeOn(scheduler: Scheduler): Observable<T> {
        return create(onSubscribe = object : OnSubscribe<T> {
            override fun subscribe(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    scheduler.dispatcher.dispatch(Runnable {
                        notifyNext(subscriber, it)
                    })
                }, ObserveOnErrorForwarder(subscriber))
            }
        }, onDispose = {
            this.dispose()
        }).also { o ->
            this.scheduler?.let { o.subscribeOn(it) }
        }
    }

    /**
     * The transformer runs on whichever thread delivered the upstream value, before the downstream
     * subscriber sees the result.
     */
    fun <R> map(transformer: (T) -> R): Observable<R> {
        return create(onSubscribe = object : OnSubscribe<R> {
            override fun subscribe(subscriber: (R) -> Unit) {
                this@Observable.subscribe({
                    notifyNext(subscriber, transformer(it))
                }, MapErrorForwarder(subscriber))
            }
        }, onDispose = {
            this.dispose()
        }).also { o ->
            this.scheduler?.let { o.subscribeOn(it) }
        }
    }

    /**
     * Clears every observer and then calls onDispose even when the list was already empty; for
     * derived Observables this disposes the upstream in turn.
     */
    fun dispose() {
        observers.clear()
        onDispose?.invoke()
    }

    fun onError(e: Throwable) {
        observers.forEach {
            it.onError(e)
        }
    }

    /**
     * Returns whether observers remain after delivery; attached SafeObservers remove themselves
     * while handling a value, so this can be false even though it delivered.
     */
    fun dispatchResult(result: Any): Boolean {
        observers.forEach {
            @Suppress("UNCHECKED_CAST")
            notifyNext(it, result as T)
        }
        return !observers.isEmpty()
    }
}
