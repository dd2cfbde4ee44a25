package app.remote

import kotlin.time.Duration

/** Session settings from one source; null where that source doesn't set one. */
interface SessionSettingsProvider {
    fun getSessionEnabled(): Boolean?
    fun getRestartTimeout(): Duration?
    fun getSamplingRate(): Double?
}
