/*
 * Backs a detail screen for one stop. On creation it looks up whether the current user has saved
 * the stop as a favorite, and it fetches scheduled and real-time arrivals for that stop. Favorite
 * status, one-shot events and the stop-with-times state each live in their own MutableStateFlow,
 * and the status and stop state are exposed read-only. toggleFavorite acts only after the lookup
 * has settled the status as Favorite or NotFavorite. loadStopTimes runs both fetches in parallel
 * behind a minimum wait and falls back to empty lists.
 */
package app.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import app.providers.FavoritesProvider
import repository.RealTimesRepository
import repository.UiSettingsWrapper as ScheduledTimesProvider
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

class StopDetailViewModel(
    private val univStopWithRoutesData: UnivStopWithRoutesData,
    private val favoritesProvider: FavoritesProvider,
    private val authenticator: Authenticator,
    private val realTimesProvider: RealTimesRepository,
    private val scheduledTimesProvider: ScheduledTimesProvider,
    private val timeProvider: TimeProvider,
) : ViewModel() {

    /**
     * Starts as Undefined, so toggleFavorite ignores taps until loadFavoriteStatus resolves the
     * status; an Err result also leaves it Undefined.
     */
    private val mutableFavoriteState = MutableStateFlow<FavoriteState>(FavoriteState.Undefined)
    val favoriteState: StateFlow<FavoriteState> = mutableFavoriteState.asStateFlow()

    /**
     * Each toggle replaces the matching field with a new Event, so a repeated add or remove still
     * produces a distinct value.
     */
    private val mutableEvents = MutableStateFlow(Events())
    private val events: StateFlow<Events> = mutableEvents.asStateFlow()

    /**
     * State's defaults give isLoading true and empty lists, so the screen shows loading before
     * loadStopTimes has run.
     */
    private val mutableState = MutableStateFlow(State(univStopWithRoutesData))
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Both loads launch separately in viewModelScope and run concurrently; neither waits for the
     * other.
     */
    init {
        loadFavoriteStatus()
        loadStopTimes()
    }

    /**
     * The lookup key is the stop's agencyAndId with the Stop favorite type and no custom name, the
     * same key toggleFavorite builds.
     */
    private fun loadFavoriteStatus() {
        viewModelScope.launch {
            val result = favoritesProvider.getFavorite(
                uid = authenticator.getUid(),
                favorite = UnivFavorite(
                    composedId = univStopWithRoutesData.stop.agencyAndId,
                    type = RouteType.Stop.favoriteType(),
                    customName = null
                )
            )
            // Found and NotFound set the state.
            if (result is Ok) {
                val value = result.value
                // Found carries the provider's stored favorite, and that object, not the lookup
                // key, becomes the state.
                if (value is FavoritesProvider.FavoriteLookup.Found) {
                    mutableFavoriteState.update { FavoriteState.Favorite(value.favorite) }
                } else if (value == FavoritesProvider.FavoriteLookup.NotFound) {
                    mutableFavoriteState.update { FavoriteState.NotFavorite }
                }
            }
            if (result is Err) {
                mutableFavoriteState.update { FavoriteState.Undefined }
            }
        }
    }

    /**
     * Undefined does nothing here. In the other two cases the state and event change right after
     * the provider call, without reading any result from it.
     */
    fun toggleFavorite() {
        val currentState = favoriteState.value
        if (currentState is FavoriteState.Favorite) {
            // Removal builds a new key from the stop rather than reusing the favorite held in the
            // Favorite state.
            favoritesProvider.removeFavorite(
                uid = authenticator.getUid(), favorite = UnivFavorite(
                    composedId = univStopWithRoutesData.stop.agencyAndId,
                    type = RouteType.Stop.favoriteType(),
                    customName = null
                )
            )
            mutableFavoriteState.update { FavoriteState.NotFavorite }
            mutableEvents.update { it.copy(onFavoriteRemoved = Event(Unit)) }
        } else if (currentState == FavoriteState.NotFavorite) {
            // The same instance is passed to the provider and stored in the state.
            val favorite = UnivFavorite(
                composedId = univStopWithRoutesData.stop.agencyAndId,
                type = RouteType.Stop.favoriteType(),
                customName = null
            )
            favoritesProvider.addFavorite(
                uid = authenticator.getUid(),
                favorite = favorite
            )
            mutableFavoriteState.update { FavoriteState.Favorite(favorite) }
            mutableEvents.update { it.copy(onFavoriteAdded = Event(Unit)) }
        }
    }

    fun loadStopTimes() {
        viewModelScope.launch {
            // The function is public, so a later reload sets loading again before fetching.
            mutableState.update { it.copy(isLoading = true) }
            // Keeps the loading state for at least three seconds
            val minimumDelay = async {
                delay(3000)
            }
            // All three deferreds run concurrently, so the wait is the longer of 3000 ms and the
            // slowest fetch; for example, fetches of 1 s and 4 s finish after about 4 s.
            val scheduledTimesResult = async {
                scheduledTimesProvider.fetchScheduledTimes(
                    agency = univStopWithRoutesData.stop.agencyAndId.agency,
                    stop = univStopWithRoutesData.stop.agencyAndId.id,
                    routeType = RouteType.Stop
                )
            }
            val realTimesResult = async {
                realTimesProvider.fetchRealTimes(
                    agencyId = univStopWithRoutesData.stop.agencyAndId.agency,
                    stopId = univStopWithRoutesData.stop.agencyAndId.id,
                    type = RouteType.Stop
                )
            }
            listOf(minimumDelay, scheduledTimesResult, realTimesResult).awaitAll()
            // getOrNull turns a failed result into null, and the update below turns null into an
            // empty list, so a failed fetch shows up as no times.
            val scheduledTimes: UnivStopRoutesScheduledTimes2? = scheduledTimesResult.await().getOrNull()
            val realTimes: UnivStopRoutesSimpleRealTimes? = realTimesResult.await().getOrNull()
            // isLoading is cleared in the same update that sets the lists, so observers never see
            // new lists while the flag is still true.
            mutableState.update {
                it.copy(
                    scheduledTimes = scheduledTimes?.stopInRoutesScheduledTimesList ?: emptyList(),
                    realTimes = realTimes?.stopRoutesSimpleRealTimesList ?: emptyList(),
                    isLoading = false
                )
            }
        }
    }

    /**
     * Undefined covers both a lookup that has not finished yet and one that failed.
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
