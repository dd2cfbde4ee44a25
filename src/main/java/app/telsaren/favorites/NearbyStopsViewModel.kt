/*
 * Loads the stop list from the static data provider into a state LiveData that moves through
 * Loading to Success or Error, and emits a navigation event when a stop is picked.
 * LocationContract calls are forwarded to a LocationViewModel, which the secondary constructor
 * builds from the same location provider. Construction starts the stop load and binds location
 * updates to viewModelScope, and reloadStops repeats the load.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import navigation.ContextBoundStore.NavigationEvent
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import app.transit.data.LocationProvider
import app.ui.viewmodel.LocationContract
import app.ui.viewmodel.LocationViewModel
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo2
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mvi.Event

class NearbyStopsViewModel private constructor(
    private val staticDataProvider: TelsaRenDataProvider,
    private val locationProvider: LocationProvider,
    private val locationViewModel: LocationViewModel
) : ViewModel(), LocationContract by locationViewModel {

    // Keeps the location delegate reachable for calls outside LocationContract.
    constructor(
        staticDataProvider: TelsaRenDataProvider,
        locationProvider: LocationProvider
    ) : this(staticDataProvider, locationProvider, LocationViewModel(locationProvider))

    /**
     * Holds the latest stop-selection navigation event, and each selection replaces the previous
     * value.
     */
    private val stopsResult = MutableLiveData<Event<NavigationEvent>>()
    private val state = MutableLiveData<NearbyStopsState>()

    sealed class NearbyStopsState {
        object Loading : NearbyStopsState()
        data class Success(val stops: List<UiStop>) : NearbyStopsState()
        object Error : NearbyStopsState()
    }

    init {
        loadStops()
        startLocationUpdates(viewModelScope)
    }

    /**
     * Each call sets Loading before it fetches, so observers see Loading first. Repeated calls
     * launch separate coroutines, and whichever finishes last sets the final state.
     */
    private fun loadStops() {
        viewModelScope.launch {
            state.value = NearbyStopsState.Loading
            // Only the list is kept on success, and the Error case keeps no details from the
            // failed result.
            state.value = when (val result = staticDataProvider.getUiStops()) {
                is Result.Success -> NearbyStopsState.Success(result.data)
                is Result.Error -> NearbyStopsState.Error
            }
        }
    }

    fun getStopsResult(): LiveData<Event<NavigationEvent>> = stopsResult

    /**
     * Init passes viewModelScope here, so location updates are tied to this ViewModel's lifetime.
     */
    fun startLocationUpdates(coroutineScope: CoroutineScope) {
        locationViewModel.bindScope(coroutineScope)
    }

    fun getState(): LiveData<NearbyStopsState> = state

    /**
     * Only the stop id goes into the StopSelected event.
     */
    fun selectStop(stopInfo: StopInfo2) {
        stopsResult.value = Event(NavigationEvent.StopSelected(stopInfo.id))
    }

    fun stopLocationUpdates() = locationViewModel.fetchLocation()

    fun reloadStops() = loadStops()
}
