/*
 * Connects a fragment's GoogleMap and dialogs to a LocationContract view model through observers
 * tied to the fragment's view lifecycle. Permission state toggles the my-location layer, each
 * location moves the camera, and each LocationEvent opens a dialog or requests fine-location
 * permission. bindToViewModel must run first, because it stores the fragment and view model that
 * onRequestPermissionsResult later uses. The host forwards permission results there only when
 * isLocationRequest accepts the request code.
 */
package app.map.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import app.ui.viewmodel.LocationContract
import app.ui.viewmodel.LocationContract.LocationEvent
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.maps.model.LatLng
import mvi.EventObserver
import res.Strings

class MapLocationBinder {

    /**
     * Both are assigned only in bindToViewModel, so onRequestPermissionsResult throws if it is
     * called before binding.
     */
    private lateinit var fragment: Fragment
    private lateinit var viewModel: LocationContract

    fun bindToViewModel(fragment: Fragment, map: GoogleMap, viewModel: LocationContract) {
        this.fragment = fragment
        this.viewModel = viewModel

        // viewLifecycleOwner requires the fragment's view to exist, and these observers stop when
        // that view is destroyed.
        viewModel.hasPermission.observe(fragment.viewLifecycleOwner) { locationEnabled ->
            map.isMyLocationEnabled = locationEnabled
        }

        // Example: at zoom 10 the camera animates to the point and zooms to 14; at zoom 16 it only
        // pans and stays at 16.
        viewModel.locationLiveData.observe(fragment.viewLifecycleOwner) { myPoint ->
            // Get zoom level
            val z = map.cameraPosition.zoom
            // Create LatLng oject
            val latLng = LatLng(myPoint.lat, myPoint.lng)
            // If not zoomed clos enough, zoom the map
            if (z >= 14f) {
                // If already rather zoomed avoid jumping at max zoom
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            }
        }

        viewModel.locationSource.observe(fragment.viewLifecycleOwner) {
        }

        viewModel.eventsLiveData.observe(fragment.viewLifecycleOwner, EventObserver { event: LocationEvent ->
            when (event) {
                LocationEvent.Granted -> MaterialDialog(fragment.requireContext()).run {
                    message(Strings.locationGrantedMessage)
                    positiveButton(Strings.ok)
                    cancelable(true)
                    show()
                }
                LocationEvent.PermissionRequired -> {
                    // The intent opens this app's page in system settings, addressed by a package
                    // URI built from the context's package name. It is launched only from the
                    // dialog's positive button.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri = Uri.fromParts("package", fragment.requireContext().packageName, null)
                    intent.data = uri

                    MaterialDialog(fragment.requireContext()).run {
                        message(Strings.locationPermissionRequiredMessage)
                        cancelable(true)
                        positiveButton(Strings.openSettings) {
                            context.startActivity(intent)
                        }
                        negativeButton(Strings.cancel)
                        show()
                    }
                }
                LocationEvent.NoLocation -> MaterialDialog(fragment.requireContext()).run {
                    message(Strings.noLocationMessage)
                    cancelable(true)
                    positiveButton(Strings.ok)
                    show()
                }
                // This uses request code 10092, the same value isLocationRequest checks. The
                // answer arrives at the fragment, which must pass it on to
                // onRequestPermissionsResult.
                LocationEvent.Disabled ->
                    fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 10092)
            }.exhaustive
        })
    }

    /**
     * Only the first grant result is read, and an empty permissions array changes nothing. A grant
     * refreshes the location. A denial with no rationale advised, as after the user chose not to
     * be asked again, reports a denial; any other denial reports an error.
     */
    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        if (permissions.isNotEmpty()) {
            val permission = grantResults[0]
            if (permission == PackageManager.PERMISSION_GRANTED) {
                viewModel.refreshLocation()
            } else if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                viewModel.onLocationDenied()
            } else viewModel.onLocationError()
        }
    }

    fun isLocationRequest(requestCode: Int): Boolean = requestCode == 10092

    companion object {}
}
