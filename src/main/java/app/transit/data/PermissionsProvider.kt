package app.transit.data

/**
 * Runtime permissions: whether one is granted, and asking the user for it.
 */
interface PermissionsProvider {

    enum class PermissionKind { Camera, LocationPermission, Notifications }

    enum class PermissionState { Granted, Denied }

    fun isGranted(permission: PermissionKind): Boolean

    suspend fun requestPermission(permission: PermissionKind): PermissionState
}
