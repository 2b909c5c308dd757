/*
 * Wraps a value lambda and an optional error lambda. Once given a Disposable, it disposes itself
 * after delivering one value or one error.
 */
package com.heytap.nearx.cloudconfig.observable

class SafeObserver<T>(
    private val subscriber: (T) -> Unit,
    private val error: ((Throwable) -> Unit)?
) : Observer<T> {

    private var disposer: Disposable? = null

    fun setDisposable(disposable: Disposable) {
        this.disposer = disposable
    }

    fun onNext(t: T) {
        subscriber(t)
        disposer?.dispose()
    }

    override fun onError(e: Throwable) {
        error?.invoke(e)
        disposer?.dispose()
    }

    override fun invoke(p1: T) {
        this.onNext(p1)
    }

}
