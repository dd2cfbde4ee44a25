/*
 * Fetches the stops for the configured agency and type entries and exposes the outcome as a
 * Loading, Success or Error state, with location tracking delegated to LocationViewModel through
 * LocationContract. Construction launches the stop fetch in viewModelScope and then starts
 * location updates around defaultCenter, bounded by maxInitialAutoCenterDistanceMeters.
 */
package app.nearby.stops

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.LocationProvider
import providers.StaticDataProvider
import app.ui.viewmodel.LocationContract
import app.ui.viewmodel.LocationViewModel
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.launch
import mvi.Event
import result.Err
import result.Ok

internal class NearbyStopsViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val defaultCenter: GeoPoint,
    private val maxInitialAutoCenterDistanceMeters: Float,

    private val staticDataProvider: StaticDataProvider,

    locationProvider: LocationProvider
) : ViewModel(), LocationContract by LocationViewModel(locationProvider) {
    private val uiState = MutableLiveData<UiState>()
    private val stopsEvent = MutableLiveData<Event<UnivUiStop>>()

    init {
        loadStops()

        this.startLocationUpdates(
            this.viewModelScope,
            defaultCenter,
            maxInitialAutoCenterDistanceMeters
        )
    }

    private fun loadStops() {
        viewModelScope.launch {
            // Loading is set before the provider call, so observers see it while the fetch is
            // suspended.
            uiState.value = UiState.Loading
            // The result is mapped straight into the final state; an Err yields Error without
            // carrying its error value.
            uiState.value =
                when (val result = staticDataProvider.getStops(configList)) {
                    is Ok -> UiState.Success(result.value)
                    is Err -> result.error.let {
                        UiState.Error
                    }
                }
        }
    }

    sealed class UiState {
        object Loading : UiState()
        data class Success(val stops: List<UnivUiStop>) : UiState()
        object Error : UiState()
    }
}
