/*
 * Declares what a screen observes about location: permission, the current location, a stream of
 * updates and one-shot LocationEvent values, plus calls that report failures and start updates.
 */
package app.ui.viewmodel

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import mvi.Event

interface LocationContract {
    val hasPermission: LiveData<Boolean>
    val locationSource: LiveData<GeoPoint>
    val eventsLiveData: LiveData<Event<LocationEvent>>
    fun onLocationDenied()
    fun onLocationError()
    fun refreshLocation()
    fun startLocationUpdates(coroutineScope: CoroutineScope, defaultCenter: GeoPoint, threshold: Float)

    val locationLiveData: LiveData<GeoPoint>

    /**
     * Events are sent once per occurrence through Event; LocationViewModel sends every kind except
     * Granted.
     */
    sealed class LocationEvent {
        object PermissionRequired: LocationEvent()
        object Disabled: LocationEvent()
        object NoLocation: LocationEvent()
        object Granted: LocationEvent()
    }
}
