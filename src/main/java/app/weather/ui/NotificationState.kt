package app.weather.ui

sealed class NotificationState {

    object Disabled : NotificationState()
    /**
     * This is the only state that carries data.
     */
    data class NotificationEnabled(val locationName: String) : NotificationState()

    object Dismissed : NotificationState()

    object Requested : NotificationState()
}
