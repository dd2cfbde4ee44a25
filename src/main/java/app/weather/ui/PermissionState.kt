package app.weather.ui

import java.util.UUID

sealed class PermissionState {
    object Unknown : PermissionState()

    object Granted : PermissionState()

    object Denied : PermissionState()

    object Requested : PermissionState()

    /**
     * Each default instance gets a random id, so repeated instances are never equal.
     */
    data class ShowNotificationPermissionIsNotGranted(
        val id: UUID = UUID.randomUUID()
    ) : PermissionState()
}
