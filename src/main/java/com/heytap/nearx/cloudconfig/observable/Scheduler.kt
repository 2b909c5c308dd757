/*
 * Decides where dispatched Runnables run. The default scheduler uses a shared fixed pool of five
 * threads, and the main scheduler uses the Android main looper. Observable takes a scheduler's
 * dispatcher for each delivered value. Both schedulers are singletons held in the companion.
 */
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 调度器
 */
class Scheduler private constructor(private val onMain: Boolean = false) {

    companion object {
        /**
         * Shared five-thread pool backs every background dispatch and execute.
         */
        private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)

        private val backgroundScheduler: Scheduler = Scheduler()

        private val mainScheduler: Scheduler = Scheduler(true)

        @JvmStatic
        fun getDefault(): Scheduler {
            return backgroundScheduler
        }

        /** Delivers on the main thread. */
        @JvmStatic
        fun getMain(): Scheduler {
            return mainScheduler
        }

        /**
         * Runs the task on the same five-thread pool that background dispatch uses.
         */
        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }
    }

    interface Dispatcher {
        fun dispatch(action: Runnable)
    }

    class ExecutorDispatcher(private val executor: Executor) : Dispatcher {
        override fun dispatch(action: Runnable) {
            this.executor.execute(action)
        }
    }

    class HandlerDispatcher : Dispatcher {
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
        override fun dispatch(action: Runnable) {
            // Already on the main thread, the action runs inline and at once; from any other
            // thread it is posted to the main queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                this.mainHandler.post { action.run() }
            }
        }
    }


    /**
     * Lazy, so only a scheduler that actually dispatches to main creates a Handler.
     */
    private val mainDispatcher: HandlerDispatcher by lazy {
        HandlerDispatcher()
    }

    internal val dispatcher: Dispatcher
        get() {
            return if (this.onMain) {
                this.mainDispatcher
            } else {
                // A new wrapper on each access, but every one feeds the same shared pool.
                ExecutorDispatcher(ioExecutor)
            }
        }
}
