/*
 * Reads session settings from the app's manifest meta-data, loaded once at construction; each
 * getter returns null when its key is absent, so callers can tell an unset value from an explicit
 * one.
 */
package app.remote

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SessionConfigReader(context: Context) : SessionSettingsProvider {

    // Application meta-data, or an empty bundle when the manifest declares none.
    private val metaData: Bundle =
        context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData ?: Bundle.EMPTY

    /**
     * Checking containsKey first matters, since getBoolean alone returns false for a missing key,
     * which would look like an explicit false.
     */
    override fun getSessionEnabled(): Boolean? = when {
        metaData.containsKey("firebase_sessions_enabled") ->
            metaData.getBoolean("firebase_sessions_enabled")

        else -> null
    }

    /**
     * The stored integer counts seconds, so a value of 1800 becomes a 30-minute duration.
     */
    override fun getRestartTimeout(): kotlin.time.Duration? = when {
        metaData.containsKey("firebase_sessions_sessions_restart_timeout") ->
            metaData.getInt("firebase_sessions_sessions_restart_timeout")
                .toDuration(DurationUnit.SECONDS)

        else -> null
    }

    override fun getSamplingRate(): Double? = when {
        metaData.containsKey("firebase_sessions_sampling_rate") ->
            metaData.getDouble("firebase_sessions_sampling_rate")

        else -> null
    }

    private companion object
}
