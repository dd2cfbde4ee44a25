package bike

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import app.transit.data.BikeStationFavoritesProvider
import app.welrinia.BikeStationRepository
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfoAndStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import list.ItemClickCallbacks
import presenter.LineListCallbacks
import result.Ok

/**
 * The user's favourite bike stations, in the user's order, each with its bikes and docks free.
 * Tapping a station asks (through [events]) whether to show it on the map; dragging reorders the
 * stored favourites.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class BikeStopsViewModel(
    private val bikeProvider: BikeStationRepository,
    private val favoritesProvider: BikeStationFavoritesProvider<BikeStationFavorite>,
    private val authenticator: Authenticator,
) : ViewModel(), LineListCallbacks, ItemClickCallbacks {

    /** Each new value reloads the stations; the counter only ever grows. */
    private val reload = MutableStateFlow(0)

    private val _events = MutableStateFlow(StopsEvents())
    val events: StateFlow<StopsEvents> = _events.asStateFlow()

    /** What the list shows and what the user stored, as of the last Success. */
    private var items: List<BikeStationInfoAndStatus> = emptyList()
    private var favorites: List<BikeStationFavorite> = emptyList()

    val state: StateFlow<StopsState> =
        reload.transformLatest {
            emit(StopsState.Loading)
            val stations = bikeProvider.getBikeStationInfoListResult()
            val statuses = bikeProvider.getBikeStationStatusListResult()
            emitAll(favoritesProvider.listenForFavoritesFlow(authenticator.getUid()).map { favoritesResult ->
                if (favoritesResult is Ok && stations is Ok && statuses is Ok) {
                    val stationsById = stations.value.associateBy { it.id }
                    val statusesById = statuses.value.associateBy { it.id }
                    favorites = favoritesResult.value
                    // Favourites keep the user's order; one whose station is gone is not listed.
                    items = favorites.mapNotNull { favorite ->
                        stationsById[favorite.id]?.let { BikeStationInfoAndStatus(it, statusesById[it.id]) }
                    }
                    StopsState.Success(items)
                } else {
                    StopsState.Error
                }
            })
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StopsState.Loading)

    fun refresh() {
        reload.update { it + 1 }
    }

    fun retry() {
        reload.update { it + 1 }
    }

    /** Asks the screen to offer showing the station on the map. */
    override fun onItemClick(position: Int) {
        val stationId = items.getOrNull(position)?.bikeStationInfo?.id ?: return
        _events.update { it.copy(message = stationId) }
    }

    fun dismissStopDialog() {
        _events.update { it.copy(message = null) }
    }

    fun selectStop(stationId: String) {
        _events.update { it.copy(stationId = stationId) }
    }

    fun clearStopSelection() {
        _events.update { it.copy(stationId = null) }
    }

    /** Rows stay in place while dragging; the new order is stored once the drag ends and comes back from the store. */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {}

    override fun onDragEnded(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in items.indices || toPosition !in items.indices) return
        val reordered = items.toMutableList().apply { add(toPosition, removeAt(fromPosition)) }
        items = reordered
        val listedIds = reordered.map { it.bikeStationInfo.id }
        // Favourites not listed (station gone from the service) stay stored, after the listed ones.
        val newFavorites = listedIds.map { BikeStationFavorite(it) } + favorites.filter { it.id !in listedIds }
        viewModelScope.launch {
            favoritesProvider.replaceFavorites(newFavorites, authenticator.getUid())
        }
    }

    /** Swiping is off in this list. */
    override fun onSwipeStart(position: Int) {}

    override fun onSwipeEnd(position: Int) {}

    data class StopsEvents(
        /** The station whose "show on map?" dialog is open. */
        val message: String? = null,
        /** The station to show on the map. */
        val stationId: String? = null,
    )

    sealed class StopsState {
        object Loading : StopsState()
        object Error : StopsState()
        data class Success(val items: List<BikeStationInfoAndStatus>) : StopsState()
    }
}
