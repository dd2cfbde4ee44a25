/*
 * Asks for camera, coarse location or notification permission and suspends until there is an
 * answer. A permission that is already granted resumes the caller at once. Otherwise a handler
 * wrapping the continuation goes into the public callback field and PermissionsActivity starts.
 * Whoever receives the result must then call onGranted or onDenied on that field.
 */
package app.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.transit.data.PermissionsProvider
import app.transit.data.PermissionsProvider.PermissionKind
import app.transit.data.PermissionsProvider.PermissionState
import com.alrofen.transit.shared.lib.ui.PermissionsActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PermissionRequester(private val context: Context) : PermissionsProvider {

    var callback: PermissionCallback? = null

    override suspend fun requestPermission(
        permission: PermissionKind
    ): PermissionState = suspendCoroutine {
        if (isGranted(permission)) {
            it.resume(PermissionState.Granted)
        } else {
            callback = PermissionResultHandler(it, this)
            PermissionsActivity.start(context, permissionName(permission))
        }
    }


    /**
     * Because && binds tighter than ||, notifications below API 33 count as granted without any
     * check. Every other case asks the system; for example, Camera is granted only if CAMERA is.
     */
    override fun isGranted(permission: PermissionKind): Boolean =
        permission == PermissionKind.Notifications && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context, permissionName(permission)
                ) == PackageManager.PERMISSION_GRANTED

    private fun permissionName(permission: PermissionKind): String {
        return when (permission) {
            PermissionKind.Camera -> Manifest.permission.CAMERA
            PermissionKind.LocationPermission -> Manifest.permission.ACCESS_COARSE_LOCATION
            PermissionKind.Notifications -> Manifest.permission.POST_NOTIFICATIONS
        }
    }

    private class PermissionResultHandler(
        private val continuation: Continuation<PermissionState>,
        private val requester: PermissionRequester
    ) : PermissionCallback {

        override fun onGranted() {
            // The continuation is resumed once, and then the field is cleared so the spent handler
            // can't be reached through it again.
            continuation.resume(PermissionState.Granted)
            requester.callback = null
        }

        override fun onDenied() {
            continuation.resume(PermissionState.Denied)
            requester.callback = null
        }
    }

    interface PermissionCallback {

        fun onGranted()

        fun onDenied()
    }
}
