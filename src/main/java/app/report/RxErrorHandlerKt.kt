/*
 * Installs a global RxJava error handler that logs every error and unwraps UndeliverableException
 * to its cause. It then drops I/O and interruption errors and hands likely programming errors to
 * the current thread's uncaught-exception handler.
 */
package app.report

import logging.Logger
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.SocketException

/**
 * Handle undeliverable exceptions.
 */
fun installErrorHandler() {
    RxJavaPlugins.setErrorHandler { e ->
        Logger.e("RxErrorHandler", e)
        // The cause of an UndeliverableException holds the failure that could not reach a
        // subscriber, so the branches below test the cause.
        val t = if (e is UndeliverableException) e.cause else e

        when (t) {
            is IOException, is SocketException -> {
                // ignored
            }
            is InterruptedException -> {
                // ignored
            }
            is NullPointerException, is IllegalArgumentException -> {
                // With no handler installed on the thread, these errors are dropped after the log
                // above.
                val currentThread = Thread.currentThread()
                currentThread.uncaughtExceptionHandler?.uncaughtException(currentThread, t)
            }
            is IllegalStateException -> {
                val currentThread = Thread.currentThread()
                currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, t)
            }
            else -> Logger.e("Undeliverable exception received, not sure what to do", t)
        }
    }
}
