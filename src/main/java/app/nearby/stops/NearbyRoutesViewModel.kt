/*
 * Fetches the route list for the configured agency and type entries and exposes the outcome as a
 * Loading, Success or Error state, while location tracking is delegated to LocationViewModel
 * through LocationContract. Construction launches the fetch in viewModelScope and then starts
 * location updates around defaultCenter, limited by maxInitialAutoCenterDistanceMeters.
 */
package app.nearby.stops

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.LocationProvider
import providers.StaticDataProvider
import app.ui.viewmodel.LocationContract
import app.ui.viewmodel.LocationViewModel
import app.univ.route.UnivUiRoute
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.launch
import mvi.Event
import result.Err
import result.Ok

internal class NearbyRoutesViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val defaultCenter: GeoPoint,
    private val maxInitialAutoCenterDistanceMeters: Float,

    private val staticDataProvider: StaticDataProvider,

    locationProvider: LocationProvider
) : ViewModel(), LocationContract by LocationViewModel(locationProvider) {
    private val uiState = MutableLiveData<UiState>()
    private val stopsEvent = MutableLiveData<Event<UnivUiStop>>()

    init {
        // Launching does not wait for the routes, so location updates start while the fetch is
        // still pending.
        loadRoutes()

        this.startLocationUpdates(
            this.viewModelScope,
            defaultCenter,
            maxInitialAutoCenterDistanceMeters
        )
    }

    private fun loadRoutes() {
        viewModelScope.launch {
            uiState.value = UiState.Loading
            // The Ok or Err result is mapped to a state and published in also; the error value
            // itself is not kept in the state.
            when (val result = staticDataProvider.getUiRoutes(configList)) {
                is Ok -> UiState.Success(result.value)
                is Err -> result.error.let {
                    UiState.Error
                }
            }.also {
                uiState.value = it
            }
        }
    }

    sealed class UiState {
        object Loading : UiState()
        data class Success(val uiRoutes: List<UnivUiRoute>) : UiState()
        object Error : UiState()
    }
}
