/*
 * Builds the favorite-stops screen by combining two sources: a one-shot load of all stops and a
 * live stream of the user's saved favorites. Both sources and the view state are restarted through
 * a shared trigger, so each refresh rebuilds all three. Drag, delete and selection callbacks from
 * the list change the Success state in memory first. Saves run in viewModelScope and write the
 * shown order plus any saved favorites that have no matching stop.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import app.transit.data.FavoritesRepository
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopFavorite
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import lists.LineListCallbacks
import lists.LineListDragHelper
import logging.Logger
import kotlinx.coroutines.launch
import mvi.Event
import navigation.ContextBoundStore

class TelsaRenStopFavoritesViewModel(
    val staticDataProvider: TelsaRenDataProvider,
    val favoritesProvider: FavoritesRepository<TelsaRenStopFavorite>,
    val authenticator: Authenticator
) : ViewModel(), LineListCallbacks {

    private val dragHelper = LineListDragHelper()
    /**
     * Each posted Event restarts all three switchMap chains below. Event wraps the payload so that
     * every refresh counts as a new value.
     */
    private val refreshTrigger = MutableLiveData<Event<Any>>()

    /**
     * The switchMap result is mutable, so the cast lets the reorder and delete handlers write
     * edited Success states straight into it.
     */
    private val _viewState =
        refreshTrigger.switchMap { createViewStateLiveData() } as MutableLiveData<ViewState>
    val viewState: LiveData<ViewState>
        get() = _viewState

    sealed class Effect {
        data class ShowDeleteConfirmationDialog(val position: Int) : Effect()
    }

    private val _effects = MutableLiveData<Event<Effect>>()
    val effects: LiveData<Event<Effect>>
        get() = _effects

    /**
     * These initializers run after _viewState's, but the trigger first fires only after
     * construction, so they are set before createViewStateLiveData reads them.
     */
    private val loadFavoritesResult = refreshTrigger.switchMap {
        loadFavoritesResultLiveData()
    }

    private val loadStopsResult = refreshTrigger.switchMap {
        loadStopsResultLiveData()
    }

    init {
        // postValue delivers on the main thread later, so the switchMap lambdas never run while
        // the properties are still uninitialized.
        refresh()
    }

    private val _showStopDetailsEvents = MutableLiveData<Event<ContextBoundStore.NavigationEvent>>()
    val showStopDetailsEvents: LiveData<Event<ContextBoundStore.NavigationEvent>>
        get() = _showStopDetailsEvents

    /**
     * Combines the stops result and the favorites result into a single view state,
     * recomputed whenever either of them changes.
     */
    private fun createViewStateLiveData(): MutableLiveData<ViewState> {
        Logger.log("getViewStateLiveData called")

        val result = MediatorLiveData<ViewState>()
        // Loading is shown until both sources have delivered at least one value. Either source may
        // arrive first, so both recompute from scratch.
        result.value = ViewState.Loading
        result.addSource(loadStopsResult) {
            result.value = computeViewState()
        }
        result.addSource(loadFavoritesResult) {
            result.value = computeViewState()
        }
        return result
    }

    private fun refresh() {
        refreshTrigger.postValue(Event(Unit))
    }

    private fun computeViewState(): ViewState {
        val stopsResult = loadStopsResult.value
        val favoritesResult = loadFavoritesResult.value

        // If either value is null, that source has not emitted yet.
        if (stopsResult == null || favoritesResult == null) {
            return ViewState.Loading
        }

        // One failed source is enough to make the whole screen an error.
        if (stopsResult is Result.Error || favoritesResult is Result.Error) {
            return ViewState.Error
        }

        val allStops = (stopsResult as Result.Success).data
        // Keeps the saved favorites order but drops ids with no matching stop. For example, with
        // saved [C, Z, A] and stops {A, B, C}, the result is [C, A].
        val favoritedStops = (favoritesResult as Result.Success).data
            .mapNotNull { favoritedUiStop ->
                allStops.find { it.stop.id == favoritedUiStop.id }
            }
        return ViewState.Success(favoritedStops, allStops)
    }

    private fun loadStopsResultLiveData(): LiveData<Result<List<UiStop>>> {
        Logger.log("getStopsResultLiveData called")
        // Emits exactly once per refresh and does not track later changes to stop data.
        return liveData {
            val stopsDataResult = staticDataProvider.getUiStops()
            emit(stopsDataResult)
        }
    }

    private fun loadFavoritesResultLiveData(): LiveData<Result<List<TelsaRenStopFavorite>>> {
        Logger.log("getFavoritesResultLiveData called")
        // Recollects the favorites flow for the current uid each time the trigger fires.
        return favoritesProvider.listenForFavorites(authenticator.getUid()).asLiveData().map {
            Logger.log("favoritesList")
            it
        }
    }

    private fun favoritesToSave(
        state: ViewState.Success,
        shown: List<UiStop>
    ): List<TelsaRenStopFavorite> {
        // The stored list is read back so that favorites absent from allStops are not lost. For
        // example, with saved [A, B, X], stops {A, B} and shown [B], the result is [B, X].
        val saved = (loadFavoritesResult.value as? Result.Success<List<TelsaRenStopFavorite>>)?.data.orEmpty()
        val unlisted = saved.filter { favorite -> state.allStops.none { it.stop.id == favorite.id } }
        return shown.map { TelsaRenStopFavorite(id = it.stop.id) } + unlisted
    }

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        data class Success(
            val favoritedUiStops: List<UiStop>,
            val allStops: List<UiStop>
        ) : ViewState()
    }

    fun reload() {
        refresh()
    }

    fun showStopDetails(stopId: String) {
        _showStopDetailsEvents.postValue(Event(ContextBoundStore.NavigationEvent.ShowStopDetails(stopId)))
    }

    fun removeFavoriteAt(position: Int) {
        // Requires a Success state. Any other state makes this cast throw.
        val currentState = _viewState.value!! as ViewState.Success
        // Remove the item from the UI list
        val newFavorites = currentState.favoritedUiStops.toMutableList()
        newFavorites.removeAt(position)

        // The UI is updated before the save runs. If the save fails, the error is only logged and
        // the list is not restored.
        _viewState.value = currentState.copy(favoritedUiStops = newFavorites)

        // Now persist the change
        viewModelScope.launch {
            // currentState still holds allStops, which decides which saved favorites are kept as
            // unlisted.
            val favoritesToSave = favoritesToSave(currentState, newFavorites)
            try {
                favoritesProvider.saveFavorites(
                    favorites = favoritesToSave,
                    uid = authenticator.getUid()
                )
            } catch (e: Exception) {
                Logger.error("failed to save favorites", e)
            }
        }
    }

    override fun onStopSelected(position: Int) {
        val state = viewState.value as ViewState.Success
        showStopDetails(state.favoritedUiStops[position].stop.id)
    }

    override fun onMoveCompleted(oldPosition: Int, newPosition: Int) {
        viewModelScope.launch {
            Logger.log("onDragCompleted ${oldPosition} ${newPosition}")
            // This reads the order already built up by onItemMoved, so the whole drag is saved in
            // a single write.
            val currentState = _viewState.value!! as ViewState.Success
            val currentFavorites = currentState.favoritedUiStops
            try {
                favoritesProvider.saveFavorites(
                    favorites = favoritesToSave(currentState, currentFavorites),
                    uid = authenticator.getUid()
                )
            } catch (e: Exception) {
                Logger.error("failed to save favorites", e)
            }
        }
    }

    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        val currentState = _viewState.value!! as ViewState.Success
        val currentFavorites = currentState.favoritedUiStops.toMutableList()
        // Swaps only the two given positions. Moving an item by one step works because the list
        // reports each adjacent move separately.
        java.util.Collections.swap(currentFavorites, oldPosition, newPosition)
        _viewState.value = currentState.copy(favoritedUiStops = currentFavorites)
    }

    override fun onDeleteRequested(position: Int) {
        // The item is not removed here. The dialog is expected to call removeFavoriteAt with this
        // position once the user confirms.
        _effects.postValue(Event(Effect.ShowDeleteConfirmationDialog(position)))
    }

    override fun onDragStarted(adapterPosition: Int) {
        // Drag bookkeeping is handed to dragHelper and does not affect the view state.
        dragHelper.startDrag(adapterPosition)
    }

    override fun onDragEnded(adapterPosition: Int) {
        dragHelper.endDrag(adapterPosition)
    }
}
