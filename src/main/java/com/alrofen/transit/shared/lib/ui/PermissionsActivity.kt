/*
 * Hosts one runtime permission request whose name arrives in an intent extra, then reports the
 * outcome and finishes. onCreate either launches the system request directly or first shows a
 * rationale dialog when the platform says one is due. The launcher's callback, the dialog's cancel
 * button and onPause each report through the callback held by a provider fetched from Koin and
 * cast to PermissionsProvider. resultReported is shared between those paths so that one outcome is
 * sent before finish.
 */
package com.alrofen.transit.shared.lib.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.alrofen.transit.shared.lib.R
import app.auth.PermissionRequester as PermissionsProvider
import logging.Logger
import app.transit.data.PermissionsProvider as PermissionsContract
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.getKoin

class PermissionsActivity : AppCompatActivity() {

    private val permissionsProviderLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PermissionsContract>()
    }

    /**
     * Throws on first access if the intent lacks the permission extra; onCreate reads it on every
     * path.
     */
    private val permissionExtraLazy = lazy { intent.getStringExtra(PERMISSION_EXTRA)!! }

    private val permission by permissionExtraLazy
    private val permissionsProvider by permissionsProviderLazy

    /**
     * Any permission not listed, for example a storage read permission, falls back to the storage
     * rationale text.
     */
    private val rationaleResId: Int
        get() {

            return when (permission) {
                Manifest.permission.POST_NOTIFICATIONS -> R.string.permissionNotificationsRationale
                Manifest.permission.ACCESS_FINE_LOCATION -> R.string.permissionLocationRationale
                Manifest.permission.ACCESS_COARSE_LOCATION -> R.string.permissionLocationRationale
                Manifest.permission.CAMERA -> R.string.permissionCameraRationale
                else -> R.string.permissionStorageRationale
            }

        }

    /**
     * Set by each explicit outcome so that onPause does not add a second onDenied when the
     * activity finishes.
     */
    private var resultReported = false

    private val onPermissionResult: (Boolean) -> Unit = {
        resultReported = true
        if (it) {
            (permissionsProvider as PermissionsProvider).callback?.onGranted()
        } else {
            (permissionsProvider as PermissionsProvider).callback?.onDenied()
        }
        finish()
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), onPermissionResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window passes touches through, but the rationale dialog still takes input because it
        // has its own window.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        Logger.log("PermissionsActivity created")

        val withoutRationale = intent.getBooleanExtra(WITHOUT_RATIONALE_EXTRA, false)
        when {
            withoutRationale -> requestPermission()
            // With the extra false, as start sets it, the dialog is shown only if
            // shouldShowRequestPermissionRationale is true, for example after one earlier denial.
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission) -> showRationaleDialog()
            else -> requestPermission()
        }
    }

    private fun requestPermission() {
        permissionLauncher.launch(permission)
    }

    private fun showRationaleDialog() {
        MaterialAlertDialogBuilder(this)
            .setMessage(rationaleResId)
            .setPositiveButton(R.string.accept) { _, _ ->
                run {
                    requestPermission()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                run {
                    (permissionsProvider as PermissionsProvider).callback?.onDenied()
                    resultReported = true
                    finish()
                }
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("PermissionsActivity Destroyed")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.log("PermissionsActivity OnNewIntent called")
    }

    override fun onPause() {
        super.onPause()
        Logger.log("onPause Permissions Activity")

        // Reports onDenied on a pause while finishing when no result has been reported yet.
        if (isFinishing && !resultReported) {
            (permissionsProvider as PermissionsProvider).callback?.onDenied()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.log("onResume Permissions Activity")
    }

    companion object {

        private const val PERMISSION_EXTRA = "PERMISSION_EXTRA"
        private const val WITHOUT_RATIONALE_EXTRA = "WITHOUT_RATIONALE_EXTRA"

        fun start(context: Context, permission: String) {
            val intent = Intent(context, PermissionsActivity::class.java)
            intent.putExtra(PERMISSION_EXTRA, permission)
            intent.putExtra(WITHOUT_RATIONALE_EXTRA, false)
            // Needed so that a non-activity context, such as an application context, can start
            // this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }
    }
}
