/*
 * Exposes location state from a LocationProvider as LiveData. The permission flag drives
 * locationSource, which switches to the provider's update stream only while the flag is true.
 * startLocationUpdates or bindScope sets the coroutine scope and marks permission when the
 * provider reports it. fetchLocation and refreshLocation read the last known location once.
 * Problems reach observers as one-shot events rather than as state.
 */
package app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.transit.data.LocationProvider
import app.ui.viewmodel.LocationContract.LocationEvent
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvi.Event

/**
 * bindScope or startLocationUpdates must run first, because coroutineScope is lateinit and is
 * read by fetchLocation and by locationSource.
 */
class LocationViewModel(val locationProvider: LocationProvider) : LocationContract {
    /**
     * In this class the flag is only ever set to true, never to false.
     */
    private val permission = MutableLiveData<Boolean>()
    override val hasPermission: LiveData<Boolean>
        get() = permission
    private val location = MutableLiveData<GeoPoint>()
    override val locationLiveData: LiveData<GeoPoint>
        get() = location

    // Follows location updates only while permission is granted
    override val locationSource: LiveData<GeoPoint> = permission.switchMap { value ->
        if (value!!) {
            // The stream is collected under the bound scope's context, so cancelling that scope
            // also ends collection.
            locationProvider.locationUpdates()
                .asLiveData(Dispatchers.Main + coroutineScope.coroutineContext)
        } else {
            // A new empty LiveData means observers get no further updates until the flag turns
            // true.
            MutableLiveData<GeoPoint>()
        }
    }

    private val events = MutableLiveData<Event<LocationEvent>>()
    override val eventsLiveData: LiveData<Event<LocationEvent>>
        get() = events

    private lateinit var coroutineScope: CoroutineScope

    override fun onLocationDenied() {
        events.value = Event(LocationEvent.PermissionRequired)
    }

    override fun onLocationError() {
        events.value = Event(LocationEvent.NoLocation)
    }

    override fun refreshLocation() {
        // Treats permission as granted without asking the provider; fetchLocation then checks
        // again and sends Disabled if it is missing.
        permission.value = true
        fetchLocation()
    }

    override fun startLocationUpdates(
        coroutineScope: CoroutineScope,
        defaultCenter: GeoPoint,
        threshold: Float
    ) {
        this.coroutineScope = coroutineScope
        // Without permission nothing is set, so hasPermission and locationSource keep no value.
        if (locationProvider.hasLocationPermission()) {
            permission.value = true
            coroutineScope.launch {
                val result = locationProvider.lastKnownLocation()
                // Only use the last location when it is close enough to the default center
                result?.let { location ->
                    val distance = locationProvider.distanceBetween(defaultCenter, location)
                    // For example, with a threshold of 5000 a distance of 1200 publishes the
                    // location, while 6000 drops it and leaves the previous value in place.
                    if (distance < threshold) {
                        this@LocationViewModel.location.value = location
                    }
                }
            }
        }
    }

    /**
     * Same setup as startLocationUpdates but without reading the last location.
     */
    fun bindScope(coroutineScope: CoroutineScope) {
        this.coroutineScope = coroutineScope
        if (locationProvider.hasLocationPermission()) {
            permission.value = true
        }
    }

    /**
     * Reads the location once. Missing permission gives Disabled and a null result gives
     * NoLocation; otherwise location is updated.
     */
    fun fetchLocation() {
        if (!locationProvider.hasLocationPermission()) {
            events.value = Event(LocationEvent.Disabled)
            return
        }

        coroutineScope.launch {
            val result = locationProvider.lastKnownLocation()
            if (result != null) {
                location.value = result
            } else {
                events.value = Event(LocationEvent.NoLocation)
            }
        }
    }
}
