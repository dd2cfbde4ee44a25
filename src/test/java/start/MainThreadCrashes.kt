package start

import android.os.Looper
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Fails the running test when an exception reaches the main thread uncaught (an uncaught coroutine or
 * Rx error, which a device dies of and Robolectric only prints): it is thrown again where the test runs
 * the main looper. Robolectric calls this before every test (META-INF/services), so every test that
 * starts a screen has it. Other threads' exceptions go on to the handler that was there before.
 */
class MainThreadCrashes : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Rethrow) return
        Thread.setDefaultUncaughtExceptionHandler(Rethrow(previous))
    }

    private class Rethrow(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            if (thread === Looper.getMainLooper()?.thread) throw AssertionError("Uncaught on the main thread: $error", error)
            previous?.uncaughtException(thread, error) ?: error.printStackTrace()
        }
    }
}
