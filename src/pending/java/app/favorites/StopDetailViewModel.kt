package app.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import app.transit.providers.FavoritesProvider
import app.transit.providers.RealTimesRepository
import app.transit.providers.ScheduledTimesProvider
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.v2.UnivStopInRouteScheduledTimes2
import com.torravel.univ.domain.entities.v2.UnivStopInRouteSimpleRealTime
import com.torravel.univ.domain.entities.v2.UnivStopRoutesScheduledTimes2
import com.torravel.univ.domain.entities.v2.UnivStopRoutesSimpleRealTimes
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mvi.Event
import result.Err
import result.Ok
import result.getOrNull

/**
 * Screen state for one stop: its favorite status plus its scheduled and real-time arrivals. Both
 * are loaded as soon as the view model is created.
 */
class StopDetailViewModel(
    private val univStopWithRoutesData: UnivStopWithRoutesData,
    private val favoritesProvider: FavoritesProvider,
    private val authenticator: Authenticator,
    private val realTimesProvider: RealTimesRepository,
    private val scheduledTimesProvider: ScheduledTimesProvider,
    private val timeProvider: TimeProvider,
) : ViewModel() {

    private val mutableFavoriteState = MutableStateFlow<FavoriteState>(FavoriteState.Undefined)
    val favoriteState: StateFlow<FavoriteState> = mutableFavoriteState.asStateFlow()

    private val mutableEvents = MutableStateFlow(Events())
    private val events: StateFlow<Events> = mutableEvents.asStateFlow()

    private val mutableState = MutableStateFlow(State(univStopWithRoutesData))
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Both loads start in viewModelScope and run at the same time; neither waits for the other.
     */
    init {
        loadFavoriteStatus()
        loadStopTimes()
    }

    private fun loadFavoriteStatus() {
        viewModelScope.launch {
            val result = favoritesProvider.addFavorite(
                user = authenticator.userId(),
                favorite = UnivFavorite(
                    stopId = univStopWithRoutesData.stop.id,
                    routeType = RouteType.Stop.favoriteType(),
                    name = null
                )
            )
            // Only Added and NotAdded change the state; any other AddResult leaves the current
            // value as it is.
            if (result is Ok) {
                val value = result.value
                if (value is FavoritesProvider.AddResult.Added) {
                    mutableFavoriteState.update { FavoriteState.Favorite(value.favorite) }
                } else if (value == FavoritesProvider.AddResult.NotAdded) {
                    mutableFavoriteState.update { FavoriteState.NotFavorite }
                }
            }
            // An Err puts the state back to Undefined, and from Undefined toggleFavorite does
            // nothing.
            if (result is Err) {
                mutableFavoriteState.update { FavoriteState.Undefined }
            }
        }
    }

    /**
     * Acts only from Favorite or NotFavorite. The new state and event are set right away, without
     * checking what remove or add returned.
     */
    fun toggleFavorite() {
        val currentState = favoriteState.value
        if (currentState is FavoriteState.Favorite) {
            favoritesProvider.remove(
                user = authenticator.userId(), favorite = UnivFavorite(
                    stopId = univStopWithRoutesData.stop.id,
                    routeType = RouteType.Stop.favoriteType(),
                    name = null
                )
            )
            mutableFavoriteState.update { FavoriteState.NotFavorite }
            // copy keeps the other event field; each toggle replaces only its own Event with a new
            // instance.
            mutableEvents.update { it.copy(onFavoriteRemoved = Event(Unit)) }
        } else if (currentState == FavoriteState.NotFavorite) {
            val favorite = UnivFavorite(
                stopId = univStopWithRoutesData.stop.id,
                routeType = RouteType.Stop.favoriteType(),
                name = null
            )
            favoritesProvider.add(
                user = authenticator.userId(),
                favorite = favorite
            )
            mutableFavoriteState.update { FavoriteState.Favorite(favorite) }
            mutableEvents.update { it.copy(onFavoriteAdded = Event(Unit)) }
        }
    }

    fun loadStopTimes() {
        viewModelScope.launch {
            // Public, so callers can reload; each call shows loading again until the fetches
            // finish.
            mutableState.update { it.copy(isLoading = true) }
            // Keeps the loading state for at least three seconds
            val minimumDelay = async {
                delay(3000)
            }
            val scheduledTimesResult = async {
                scheduledTimesProvider.fetch(
                    stopId = univStopWithRoutesData.stop.id.agency,
                    stopWithAgencyId = univStopWithRoutesData.stop.id.stopId,
                    routeType = RouteType.Stop
                )
            }
            val realTimesResult = async {
                realTimesProvider.fetch(
                    stopId = univStopWithRoutesData.stop.id.agency,
                    stopWithAgencyId = univStopWithRoutesData.stop.id.stopId,
                    routeType = RouteType.Stop
                )
            }
            // isLoading clears at the later of 3000 ms and the slower fetch. Fetches taking 1 s
            // clear it at 3 s; a fetch taking 5 s clears it at 5 s.
            listOf(minimumDelay, scheduledTimesResult, realTimesResult).awaitAll()
            // A failed result becomes null here and then an empty list, so an error shows as no
            // times.
            val scheduledTimes: UnivStopRoutesScheduledTimes2? = scheduledTimesResult.await().getOrNull()
            val realTimes: UnivStopRoutesSimpleRealTimes? = realTimesResult.await().getOrNull()
            mutableState.update {
                it.copy(
                    scheduledTimes = scheduledTimes?.stopRoutesScheduledTimesList ?: emptyList(),
                    realTimes = realTimes?.stopRoutesSimpleRealTimesList ?: emptyList(),
                    isLoading = false
                )
            }
        }
    }

    /**
     * Undefined is the start state and also the state after a failed lookup.
     */
    sealed class FavoriteState {
        data object Undefined : FavoriteState()
        data object NotFavorite : FavoriteState()
        data class Favorite(val favorite: UnivFavorite) : FavoriteState()
    }

    data class Events(
        val onFavoriteAdded: Event<Unit>? = null,
        val onFavoriteRemoved: Event<Unit>? = null,
    )

    data class State(
        val stopWithRoutesData: UnivStopWithRoutesData,
        val realTimes: List<UnivStopInRouteSimpleRealTime> = emptyList(),
        val scheduledTimes: List<UnivStopInRouteScheduledTimes2> = emptyList(),
        val isLoading: Boolean = true
    )
}
