package start

import android.os.Handler
import android.os.Looper
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Fails the running test when an exception reaches the main thread uncaught (an uncaught coroutine or
 * Rx error, which a device dies of and Robolectric only prints): the exception is thrown again from the
 * front of the main looper's queue, so the test's next run of the looper fails with it (the coroutine
 * library ignores what a handler itself throws). Robolectric calls this before every test
 * (META-INF/services), so every test that starts a screen has it. Other threads' exceptions go on to
 * the handler that was there before.
 */
class MainThreadCrashes : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Rethrow) return
        Thread.setDefaultUncaughtExceptionHandler(Rethrow(previous))
    }

    private class Rethrow(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            val main = Looper.getMainLooper()
            if (main != null && thread === main.thread) {
                Handler(main).postAtFrontOfQueue { throw AssertionError("Uncaught on the main thread: $error", error) }
            } else {
                previous?.uncaughtException(thread, error) ?: error.printStackTrace()
            }
        }
    }
}
