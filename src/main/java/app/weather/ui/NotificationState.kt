/*
 * States of the location-backed setting's toggle: disabled, enabled for a named location, loading,
 * or error.
 */
package app.weather.ui

sealed class NotificationState {

    object Disabled : NotificationState()
    data class Enabled(val locationName: String) : NotificationState()

    object Loading : NotificationState()

    object Error : NotificationState()
}
