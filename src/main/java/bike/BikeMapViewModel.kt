/*
 * Drives a bike-station map screen. Each bump of a refresh counter restarts a pipeline that emits
 * Loading, then combines the user's favorites stream, one fetch each of station info and station
 * status, the selected station id and the lookup flag into a MapState. Any failed result in that
 * combine turns the whole state into Error. UI calls write the private state flows, which re-run
 * the combine, while favorite toggles go through the favorites provider and raise flags in events
 * that the UI clears. The state is shared in viewModelScope while subscribed and kept for 5
 * seconds after the last subscriber leaves.
 */
package bike

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.welrinia.BikeStationRepository
import app.transit.data.Authenticator
import app.transit.data.BikeStationFavoritesProvider
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import result.Err
import result.Ok
import result.Result2 as Outcome
import result.ResultBuilder
import result.SilentError
import timing.SuspendTask

@OptIn(ExperimentalCoroutinesApi::class)
class BikeMapViewModel(
    private val bikeProvider: BikeStationRepository,
    private val welriNiaFavoritesProvider: BikeStationFavoritesProvider<BikeStationFavorite>,
    private val authenticator: Authenticator,
    private val ratingsProvider: SuspendTask
) : ViewModel() {
    /**
     * Refresh counter: each increment makes transformLatest cancel the running pipeline and
     * rebuild it, fetching info and status again. It is incremented rather than set because a
     * MutableStateFlow ignores a write of an equal value.
     */
    private val refresh = MutableStateFlow(0)
    /**
     * Starts true and is passed unchanged into MapState.Success.userLooksForBikes.
     */
    private val bikeLookupDisabled = MutableStateFlow(true)
    /**
     * Null until selectStation or focusStation sets it; a change re-runs the combine without
     * refetching stations.
     */
    private val displayStationId = MutableStateFlow<String?>(null)
    /**
     * Each flag stays true until dismissRatingPrompt or clearFavoriteRemovedEvent resets it.
     */
    private val _events = MutableStateFlow(MapEvents())
    val events: StateFlow<MapEvents> = _events.asStateFlow()

    val state: StateFlow<MapState> =
        refresh.transformLatest {
            // Emits Loading first, so every refresh shows loading before the combine produces a
            // value.
            emitAll(flow {
                emit(MapState.Loading)
                emitAll(
                    combine(
                        welriNiaFavoritesProvider.listenForFavoritesFlow(authenticator.getUid()),
                        flowOf(bikeProvider.getBikeStationInfoListResult()),
                        flowOf(bikeProvider.getBikeStationStatusListResult()),
                        displayStationId,
                        bikeLookupDisabled
                    ) { favorites, stations, statuses, displayId, bikeLookupDisabled ->
                        val builder = ResultBuilder<String>()
                        // bind throws SilentError on the first failed result; the builder then holds that failure
                        val outcome: Outcome<MapState.Success, String> = try {
                            // Results are unwrapped in this order, so the first failure among
                            // favorites, stations and statuses ends the block.
                            val favoriteList = with(builder) { favorites.getOrThrow() }
                            val allStations = with(builder) { stations.getOrThrow() }
                            val statusList = with(builder) { statuses.getOrThrow() }
                            // Favorites keep station-list order, and favorite ids with no matching
                            // station drop out: for stations A, B, C and favorites C, X the list
                            // is [C].
                            Ok(
                                MapState.Success(
                                    stationsList = allStations,
                                    favoriteStationsList = allStations.filter { station ->
                                        station.id in favoriteList.map { favorite -> favorite.id }
                                    },
                                    statusList = statusList,
                                    displayStationId = displayId,
                                    userLooksForBikes = bikeLookupDisabled
                                )
                            )
                        } catch (e: SilentError) {
                            builder.error
                        }
                        // The error text is discarded; every failure becomes the single Error
                        // state.
                        when (outcome) {
                            is Ok -> outcome.value
                            is Err -> MapState.Error
                        }
                    })
            })
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MapState.Loading)

    fun enableBikeLookup() {
        bikeLookupDisabled.value = false
    }

    fun disableBikeLookup() {
        bikeLookupDisabled.value = true
    }

    /**
     * Hides the added prompt at once, then runs the ratings task in viewModelScope, where it is
     * cancelled if the view model is cleared.
     */
    fun dismissRatingPrompt() {
        _events.update { it.copy(showFavoriteAdded = false) }
        viewModelScope.launch {
            ratingsProvider.run()
        }
    }

    fun clearFavoriteRemovedEvent() {
        _events.update { it.copy(showFavoriteRemoved = false) }
    }

    fun selectStation(stationId: String) {
        displayStationId.value = stationId
    }

    fun toggleFavorite(stationId: String) {
        viewModelScope.launch {
            // Works only on a Success snapshot; in any other state the toggle does nothing.
            val current = state.value as? MapState.Success ?: return@launch
            val selected = current.stationsList.find { it.id == stationId }
            // An id missing from stationsList counts as not a favorite, so it is added.
            val isFavorite = selected != null && selected in current.favoriteStationsList
            if (isFavorite) {
                welriNiaFavoritesProvider.removeFavorite(stationId, authenticator.getUid())
                // The flag is raised only after the provider call returns.
                _events.update { it.copy(showFavoriteRemoved = true) }
            } else {
                welriNiaFavoritesProvider.addFavorite(
                    BikeStationFavorite(id = stationId),
                    authenticator.getUid()
                )
                _events.update { it.copy(showFavoriteAdded = true) }
            }
        }
    }

    /**
     * Writes the same flow as selectStation.
     */
    fun focusStation(stationId: String) {
        displayStationId.value = stationId
    }

    fun refresh() {
        refresh.update { it + 1 }
    }

    data class MapEvents(
        val showFavoriteAdded: Boolean = false,
        val showFavoriteRemoved: Boolean = false
    )

    /**
     * Loading is also the initial value given to stateIn.
     */
    sealed class MapState {
        object Loading : MapState()
        data class Success(
            val stationsList: List<BikeStationInfo>,
            val favoriteStationsList: List<BikeStationInfo>,
            val statusList: List<BikeStationStatus>,
            val displayStationId: String?,
            val userLooksForBikes: Boolean
        ) : MapState()

        object Error : MapState()
    }
}
