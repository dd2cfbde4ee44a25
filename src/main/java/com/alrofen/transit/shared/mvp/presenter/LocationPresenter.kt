/*
 * Loads the device location for a view: without permission it asks the view to request it,
 * otherwise it launches a coroutine in a context supplied by the host and reports the location or
 * its absence.
 */
package com.alrofen.transit.shared.mvp.presenter

import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.transit.data.LocationProvider

/**
 * Présenteur pour la gestion de la localisation
 */
class LocationPresenter(
    val view: LocationView,
    val locationProvider: LocationProvider
) : CoroutineScope {

    /**
     * Must be set through setSharedCoroutineContext before loadLocation or onResume runs; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedCoroutineContext: CoroutineContext

    fun setSharedCoroutineContext(coroutineContext: CoroutineContext) {
        sharedCoroutineContext = coroutineContext
    }

    override val coroutineContext: CoroutineContext
        get() = sharedCoroutineContext

    interface LocationView {
        fun showLocation(geoPoint: GeoPoint)
        fun showPermissionRequest()
        fun showError()
        fun onLocationUnavailable()
        fun showLoading()
        fun hideLoading()
    }

    fun loadLocation() {
        if (!locationProvider.hasLocationPermission()) {
            view.showPermissionRequest()
        } else {
            this.launch {
                locationProvider.currentLocation()?.let {
                    view.showLocation(it)
                } ?: view.onLocationUnavailable()
                view.hideLoading()
            }.also {
                // With a dispatched context such as Dispatchers.Main, launch returns before the
                // body runs, so showLoading comes before hideLoading.
                view.showLoading()
            }
        }
    }

    fun onPause() = view.hideLoading()

    fun onStop() = view.hideLoading()

    fun onResume() = loadLocation()
}
