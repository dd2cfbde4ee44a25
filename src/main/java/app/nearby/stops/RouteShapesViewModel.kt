/*
 * Loads the poster image URLs for one route and exposes them one at a time as UI state, plus a
 * one-shot event to open the route's shapes. At init and on reload or retry, loadData runs in
 * viewModelScope. It reads the agency's configuration to set hasShapes, fetches the route from
 * static data, then asks the poster provider for URLs. It publishes Success for the poster at
 * currentIndex, or Error if either fetch fails. showNextPoster then cycles currentIndex through
 * the cached posterUrls without fetching again.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import kotlinx.coroutines.launch
import providers.ConfigurationsProvider
import providers.RouteTripPostersProvider
import providers.StaticDataProvider
import result.Err
import result.Ok

class RouteShapesViewModel(
    private val composedRouteId: UnivAgencyAndId,
    private val type: RouteType,
    private val staticDataProvider: StaticDataProvider,
    private val garlaLioPostersProvider: RouteTripPostersProvider,
    private val configurationsProvider: ConfigurationsProvider
) : ViewModel() {

    /**
     * Position in posterUrls of the poster carried by the latest Success state.
     */
    private var currentIndex = 0
    /**
     * Filled from the configuration in loadData and copied into every Success state.
     */
    private var hasShapes = false

    private val state = MutableLiveData<State>()
    val stateLiveData: LiveData<State> = state

    private val events = MutableLiveData<mvi.Event<Event>>()
    val eventsLiveData: LiveData<mvi.Event<Event>> = events

    private val posterUrls = mutableListOf<String>()

    init {
        loadData()
    }

    fun showError() {
        state.value = State.Error
    }

    fun reload() {
        loadData()
    }

    fun navigateToShapes() {
        events.value = mvi.Event(Event.NavigateToShapes(composedRouteId, type))
    }

    sealed class Event {
        data class NavigateToShapes(
            val composedRouteId: UnivAgencyAndId,
            val type: RouteType
        ) : Event()
    }

    /**
     * Publishes Loading and then Success at once; with three URLs the index steps 0, 1, 2 and back
     * to 0.
     */
    fun showNextPoster() {
        state.value = State.Loading
        // Wraps around to the first poster after the last one
        if (currentIndex + 1 == posterUrls.size) {
            currentIndex = 0
        } else {
            currentIndex++
        }
        state.value = State.Success(posterUrls[currentIndex], hasMultiplePosters(), hasShapes)
    }

    private fun hasMultiplePosters() = posterUrls.size > 1

    private fun loadData() {
        viewModelScope.launch {
            state.value = State.Loading

            val configuration = configurationsProvider.getConfigurationFeatures(
                UnivAgencyAndType(
                    composedRouteId.agency,
                    type.value
                )
            )
            // Set before the route is fetched, so it keeps this value even when a later step ends
            // in Error.
            hasShapes = configuration.hasGarlaLioShapes

            when (val routeResult =
                staticDataProvider.getRoute(UnivAgencyAndType(composedRouteId.agency, type.value), composedRouteId)) {
                is Ok -> {
                    when (val urls = garlaLioPostersProvider.getPosterUrls(routeResult.value)) {
                        is Ok -> {
                            // Clearing first makes a reload replace the cached URLs rather than
                            // append to them.
                            posterUrls.clear()
                            posterUrls.addAll(urls.value)
                            // hasMultipleMaps is true only when the provider returned more than
                            // one URL.
                            state.value = State.Success(posterUrls[currentIndex], hasMultiplePosters(), hasShapes)
                        }
                        is Err -> state.value = State.Error
                    }
                }
                is Err -> {
                    state.value = State.Error
                }
            }
        }
    }

    sealed class State {
        object Loading : State()
        object Error : State()
        /**
         * url is the poster to show, hasMultipleMaps comes from the size of posterUrls, and
         * hasShapes comes from the configuration flag.
         */
        data class Success(val url: String, val hasMultipleMaps: Boolean, val hasShapes: Boolean) : State()
    }

    fun onRetryPressed() = reload()
}
