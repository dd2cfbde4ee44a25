/*
 * Loads the stops of one fixed agency and joins them with the current user's live favorites into a
 * single `State` stream. `retryCount` drives the pipeline, so `reload` restarts it. Selections go
 * out through `events` as one-shot `Event` wrappers that the UI consumes.
 */
package app.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import repository.CercaniasStopsProvider as LorlazoStopsProvider
import app.providers.FavoritesProvider
import app.univ.route.UnivUiStopFavorite2
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import mvi.Event
import result.Err
import result.Ok

@OptIn(ExperimentalCoroutinesApi::class)
class StopFavoritesViewModel(
    private val favoritesProvider: FavoritesProvider,
    private val lorlazoStopsProvider: LorlazoStopsProvider,
    private val authenticator: Authenticator,
) : ViewModel() {
    private val mutableLoadState = MutableStateFlow<State>(State.Loading)
    private val loadState: StateFlow<State> = mutableLoadState.asStateFlow()
    private val mutableEvents = MutableStateFlow(StopFavoritesEvents())
    val events : StateFlow<StopFavoritesEvents> = mutableEvents.asStateFlow()

    // Each increment restarts the loading pipeline
    private val retryCount = MutableStateFlow(0)
    /**
     * `flatMapLatest` cancels the running fetch and favorites observation whenever `retryCount`
     * changes. `stateIn` with `WhileSubscribed` runs the pipeline only while it is collected and
     * starts at `Loading`.
     */
    val stops: StateFlow<State> = retryCount.flatMapLatest {
        flow {
            // Emitted first so that each restart shows `Loading` before the fetch suspends.
            emit(State.Loading)
            val stops = lorlazoStopsProvider.fetchStops(
                UnivAgencyAndType("1071VC", RouteType.Agencies.Default.get())
            )
            when (stops) {
                is Ok -> {
                    val stopsWithRoutes = stops.value.map {
                        // Keeps the first route for each name, then sorts by name. For example,
                        // routes C2, C1, C2 become C1, C2.
                        it.copy(routes = it.routes.distinctBy { route ->
                            route.name
                       }.sortedBy { route -> route.name })
                    }

                    // The uid is read once per pipeline run. Every favorites emission rebuilds
                    // `Success`, and `emitAll` keeps this run alive until that flow completes or a
                    // retry cancels it.
                    favoritesProvider
                        .observeFavorites(
                            authenticator.getUid(),
                            listOf(
                                UnivAgencyAndType(
                                    "1071VC",
                                    RouteType.Agencies.Default.get()
                                )
                            )
                        )
                        .map {
                            // An `Err` emission maps to `Error`, but the stream keeps mapping
                            // later emissions, so a following `Ok` gives `Success` again.
                            when (it) {
                                is Ok -> State.Success(
                                    stopsWithRoutes,
                                    favorites = it.value.mapNotNull { fav ->
                                        stopsWithRoutes.find { it.stop.agencyAndId == fav.composedId }
                                            ?.let {
                                                UnivUiStopFavorite2(fav, it)
                                            }
                                    }
                                )

                                is Err -> State.Error
                            }
                        }
                        .also { emitAll(it) }
                }
                is Err -> emit(State.Error)
            }
        }
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = State.Loading,
        )

    fun reload() {
        mutableLoadState.update { State.Loading }
        // Incrementing always produces a new value, so the `StateFlow` emits and the pipeline
        // restarts.
        retryCount.update { it + 1 }
    }

    data class StopFavoritesEvents(
        val onStopSelected: Event<UnivStopWithRoutesData>? = null
    )

    /**
     * Sends the favorite's attached stop data through the same event as a direct stop selection.
     */
    fun onFavoriteSelected(favorite: UnivUiStopFavorite2) {
        mutableEvents.update {
            StopFavoritesEvents(
                onStopSelected = Event(favorite.stopWithRoutes),
            )
        }
    }

    fun onStopSelected(stopWithRoutesData: UnivStopWithRoutesData) {
        mutableEvents.update {
            StopFavoritesEvents(
                onStopSelected = Event(stopWithRoutesData),
            )
        }
    }

    sealed class State {
        data object Error : State()
        data object Loading : State()
        data class Success(
            val stops: List<UnivStopWithRoutesData>,
            val favorites: List<UnivUiStopFavorite2>,
        ) : State()
    }
}
