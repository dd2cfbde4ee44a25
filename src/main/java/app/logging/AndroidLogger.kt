/*
 * Writes log lines to Android Log, either under a tag given per call or under the default tag.
 * Error calls that carry a throwable also send it to Crashlytics. isEnabled only reports the flag
 * passed in.
 */
package app.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import log.Logger

class AndroidLogger(
    private val areLogsEnabled: Boolean,
    private var defaultTag: String
) : Logger {
    private val crashlyticsEnabled = true

    override fun isEnabled(): Boolean {
        return areLogsEnabled
    }

    /**
     * Overloads that take only a message route to their tag overloads with defaultTag.
     */
    override fun debug(message: String) {
        debug(defaultTag, message)
    }

    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun error(message: String) {
        error(defaultTag, message)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun error(message: String, throwable: Throwable?) {
        error(defaultTag, message, throwable)
    }

    override fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
        reportToCrashlytics(throwable)
    }

    override fun warn(message: String) {
        warn(defaultTag, message)
    }

    fun warn(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }

    /**
     * Records only non-null throwables. An Exception thrown while reporting is caught and logged
     * under the default tag rather than passed back to the caller.
     */
    override fun reportToCrashlytics(throwable: Throwable?) {
        try {
            if (throwable != null && crashlyticsEnabled) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        } catch (e: Exception) {
            Log.e(defaultTag, "Failed to report exception", throwable)
        }
    }
}
