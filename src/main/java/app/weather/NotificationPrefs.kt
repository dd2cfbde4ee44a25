/*
 * Stores a weather-notification on/off flag in SharedPreferences and exposes it through the
 * Lifecycle start, stop and isRunning calls.
 */
package app.weather

import android.content.SharedPreferences
import weather.Lifecycle

class NotificationPrefs(
    private val sharedPreferences: SharedPreferences,
    private val editor: SharedPreferences.Editor,
) : Lifecycle {
    override fun start() {
        editor.putBoolean("WEATHER_NOFICIATION_ENABLED", true).apply()
    }

    /**
     * Returns true when the flag was never written, so notifications count as running by default.
     */
    override fun isRunning(): Boolean = sharedPreferences.getBoolean("WEATHER_NOFICIATION_ENABLED", true)

    override fun stop() {
        editor.putBoolean("WEATHER_NOFICIATION_ENABLED", false).apply()
    }

    companion object
}
