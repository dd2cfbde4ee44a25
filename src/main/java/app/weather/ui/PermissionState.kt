/*
 * Outcomes for the location permission dialog. Rejected and Failed each get a fresh random id, so
 * two separately built instances are never equal.
 */
package app.weather.ui

import java.util.UUID

sealed class PermissionState {
    object Unknown : PermissionState()

    object Granted : PermissionState()

    object Rationale : PermissionState()

    object OpenSettings : PermissionState()

    data class Rejected(
        val id: UUID = UUID.randomUUID()
    ) : PermissionState()

    data class Failed(
        val id: UUID = UUID.randomUUID()
    ) : PermissionState()
}
