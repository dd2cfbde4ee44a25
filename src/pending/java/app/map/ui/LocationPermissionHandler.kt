/*
 * Implements the location presenter's view callbacks on top of a Fragment and a map object.
 * showPermissionRequest asks for fine location under a fixed request code. isLocationRequest and
 * handleResult let the caller recognise that answer and route it to one of three callbacks given
 * to setup. The other callbacks show messages or a settings shortcut built from the fragment's
 * context, or pass values to the map object. setup must run first, because every field is
 * lateinit.
 */
package app.map.ui

import X7.b_2
import X7.c_2
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.alrofen.transit.shared.mvp.presenter.LocationPresenter
import com.google.android.gms.maps.model.LatLng
import res.StringResources

class LocationPermissionHandler : LocationPresenter.LocationView {

    /**
     * All five fields are set only by setup. Using any other member first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: Fragment
    private lateinit var map: c_2
    private lateinit var onLocationGranted: () -> Unit
    private lateinit var onLocationDenied: () -> Unit
    private lateinit var onLocationPermanentlyRejected: () -> Unit

    override fun onLocationUnavailable() {
        y2.c_2(fragment.requireContext())
            .o(StringResources.location_unavailable_message)
            .a(true)
            .t(StringResources.accept).show()
    }

    override fun hideLoading() {
        y2.c_2(fragment.requireContext())
            .o(StringResources.location_notice_message)
            .t(StringResources.accept)
            .a(true)
            .show()
    }

    override fun showError() {
        val intent = Intent()
        // Targets this app's details page in system settings, with a URI of the form
        // package:<package name>. The intent is started only inside the lambda given alongside
        // StringResources.settings.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts(
            "package",
            fragment.requireContext().getPackageName(), null
        )
        intent.data = uri

        y2.c_2(fragment.requireContext())
            .o(StringResources.open_settings_message)
            .a(true)
            .t(StringResources.settings) {
                fragment.startActivity(intent)
            }
            .q(StringResources.cancel)
            .show()
    }

    override fun showPermissionRequest() {
        // Only fine location is requested. The fixed code is what lets isLocationRequest tell this
        // answer apart from other requests.
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_REQUEST_CODE
        )
    }

    override fun showLocation(geoPoint: GeoPoint) {
        // The GeoPoint is copied field by field into a LatLng.
        val lng = LatLng(
            geoPoint.lat,
            geoPoint.lng
        )
        map.f(b_2.a(lng))
    }

    override fun showLoading() {
        map.o(true)
    }

    fun handleResult(permissions: Array<String>, grantResults: IntArray) {
        // Android delivers an empty array when the request is interrupted, and in that case no
        // callback runs. Only the first grant result is read, matching the single permission
        // requested.
        if (permissions.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationGranted()
            } else if (
                !fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                onLocationPermanentlyRejected()
            } else {
                onLocationDenied()
            }
        }
    }

    fun setup(
        fragment: Fragment,
        map: c_2,
        onLocationGranted: () -> Unit,
        onLocationDenied: () -> Unit,
        onLocationPermanentlyRejected: () -> Unit
    ) {
        this.fragment = fragment
        this.map = map
        this.onLocationGranted = onLocationGranted
        this.onLocationDenied = onLocationDenied
        this.onLocationPermanentlyRejected = onLocationPermanentlyRejected
    }

    /**
     * For example, 10092 returns true and any other code returns false.
     */
    fun isLocationRequest(requestCode: Int): Boolean {
        return requestCode == LOCATION_REQUEST_CODE
    }

    companion object {
        private const val LOCATION_REQUEST_CODE = 10092
    }
}
