package app.dispatch

import coroutines.CoroutineDispatcher2
import coroutines.Delay

/**
 * Base class for coroutine dispatchers backed by an Android [android.os.Handler].
 */
sealed class HandlerDispatcher : CoroutineDispatcher2(), Delay {
    /**
     * Subclasses such as HandlerContext must share this sealed class's package and module.
     */
    abstract fun getImmediate(): HandlerDispatcher
}
