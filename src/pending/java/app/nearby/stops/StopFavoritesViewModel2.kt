package app.nearby.stops

import ads.AdsConfigurationProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import app.univ.route.UnivUiStopFavorite
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.launch
import linelist.LineListCallbacks
import linelist.LineListDragHelper
import logging.Logger2
import mvi.Event
import providers.FavoritesProvider
import providers.StaticDataProvider
import ratings.RatingsProvider
import result.Err
import result.Ok
import result.Result2
import result.ResultBuilder
import result.SilentError

/**
 * Combines the agencies' stops with the user's favorites into one ViewState, reloads both whenever
 * refreshTrigger gets a new Event, and turns list callbacks into ViewEvents.
 */
class StopFavoritesViewModel2(
        private val agencies:List<UnivAgencyAndType>,
        private val staticDataProvider: StaticDataProvider,
        private val favoritesProvider: FavoritesProvider,
        private val authenticator: Authenticator,
        private val adsConfigurationProvider: AdsConfigurationProvider,
        private val ratingsProvider: RatingsProvider,
) : ViewModel(), LineListCallbacks {
    private val reorderHelper = LineListDragHelper()
    private val _events = MutableLiveData<Event<ViewEvent>>()
    /**
     * Starts with an Event so the switchMaps run on first observation; posting another Event
     * rebuilds the favorites, stops and view-state pipelines.
     */
    private val refreshTrigger = MutableLiveData<Event<Unit>>(Event(Unit))
    val viewState: LiveData<ViewState> get() = _viewState
    /**
     * Lazy because it refers to stops and favorites, which are declared below and would still be
     * null during eager initialization.
     */
    private val _viewState by lazy { refreshTrigger.switchMap {
        MediatorLiveData<ViewState>().apply {
            // Every refresh shows Loading before either source emits.
            postValue(ViewState.Loading)
            addSource(stops) { postValue(computeViewState()) }
            addSource(favorites) { postValue(computeViewState()) }
        }
    } as MutableLiveData<ViewState> }

    /**
     * The user is read again on each refresh, so a refresh after sign-in observes that user's
     * favorites.
     */
    private val favorites = refreshTrigger.switchMap {
        favoritesProvider.observeFavorites(authenticator.getUser(), agencies).asLiveData()
    }

    private val stops = refreshTrigger.switchMap {
        liveData {
            // The null makes the mediator recompute to Loading while getUiStops is still running.
            emit(null)
            emit(staticDataProvider.getUiStops(agencies))
        } }

    // Stays Loading until both stops and favorites have a value; any failed source yields Error.
    private fun computeViewState(): ViewState {
        val stopsValue = stops.value ?: return ViewState.Loading
        val favoritesValue = favorites.value ?: return ViewState.Loading
        val builder = ResultBuilder<ViewState>()
        val result: Result2<ViewState, String> = try {
            // A failed value here throws SilentError, which the catch turns into
            // builder.failure().
            val stops = builder.getOrThrow(stopsValue)
            val favorites = builder.getOrThrow(favoritesValue)


            Logger2.log("Favorites: $favorites")
            // Each favorite is joined to the first stop with the same id and type; a favorite with
            // no match is dropped, e.g. favorite 12 of type bus when only a tram stop 12 exists.
            val favoritesWithStops = favorites.mapNotNullTo(ArrayList()) { favorite ->
                stops.firstOrNull { s -> s.stop.id == favorite.composedId && s.config.type == favorite.type } ?.let {
                    UnivUiStopFavorite(it, favorite)
                } }.apply {
                // Sort key puts the custom name before the stop name, e.g. "Home" and "Main St"
                // give "Home Main St", while a favorite without a custom name sorts by "Main St".
                sortBy {
                    val name = it.uiStop.stop.name
                    it.favorite.customName ?.let { "$it $name" } ?: name
                } }

            Ok(ViewState.Success(favoritesWithStops, stops))
        } catch (e: SilentError) {
            builder.failure()
        }
        return when (result) {
            is Ok -> result.value
            is Err -> ViewState.Error
        }
    }

    fun selectStop(stop: UnivUiStop) {
        _events.value = Event(ViewEvent.StopSelected(stop))
    }

    /**
     * Positions index the sorted uiStopFavorites, and clicks do nothing unless the state is
     * Success.
     */
    override fun onItemClick(position: Int) {
        (viewState.value as? ViewState.Success) ?.uiStopFavorites ?.get(position) ?.let { ufs ->
            selectStop(ufs.uiStop)
        }
    }

    /**
     * Drag and move callbacks are forwarded to reorderHelper unchanged.
     */
    override fun onItemMoving(oldPosition: Int, newPosition: Int) {
        reorderHelper.onItemMoving(oldPosition, newPosition)
    }

    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        reorderHelper.onItemMoved(oldPosition, newPosition)
    }

    override fun onItemLongPress(position: Int) {
        // The long-press event is set from viewModelScope, using the list from the current Success
        // state.
        viewModelScope.launch {
            (viewState.value as? ViewState.Success) ?.uiStopFavorites ?.get(position) ?.let { fav ->
                _events.value = Event( ViewEvent.StopLongPress(fav, isPremium = true) ) }
        }
    }

    override fun onDragStarted(adapterPosition: Int) {
        reorderHelper.onDragStarted(adapterPosition)
    }

    override fun onDragEnded(adapterPosition: Int) {
        reorderHelper.onDragEnded(adapterPosition)
    }

    // ViewState and ViewEvent now stand in StopFavoritesContract.
}
