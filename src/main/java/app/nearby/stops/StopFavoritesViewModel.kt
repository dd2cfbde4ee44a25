/*
 * Drives the favourite-stops screen by loading the stops for configList once per refresh,
 * observing the user's favourites as a stream, and joining them into a sorted list inside a
 * ViewState. One refresh trigger drives all three derived LiveData, so refresh() reloads stops,
 * re-subscribes to favourites and resets the screen to Loading. One-off dialog and navigation
 * requests go out separately through actions. Clicks, swipes and long presses look up items by
 * position in the last Success list.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import linelist.LineListCallbacks
import linelist.LineListDragHelper
import app.nearby.stops.StopFavoritesContract.ViewEvent
import app.nearby.stops.StopFavoritesContract.ViewState
import app.providers.FavoritesProvider
import providers.StaticDataProvider
import app.univ.route.UnivUiStopFavorite
import adsconfig.AdsConfigurationProvider
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivUiStop
import kotlinx.coroutines.launch
import logging.Logger
import mvi.Event
import result.Err
import result.Ok
import result.Result2
import result.ResultBuilder
import result.SilentError

class StopFavoritesViewModel(
    private val configList: List<UnivAgencyAndType>,
    private val staticDataProvider: StaticDataProvider,
    private val favoritesProvider: FavoritesProvider,
    private val authenticator: Authenticator,
    private val adsConfigurationProvider: AdsConfigurationProvider,
) : ViewModel(), LineListCallbacks {

    private val reorderHelper = LineListDragHelper()
    private val actions = MutableLiveData<Event<ViewEvent>>()

    /**
     * It starts with a value so that the switchMaps below produce data as soon as they are
     * observed, and each value set by refresh() makes them rebuild.
     */
    private val refreshTrigger = MutableLiveData(Event(Unit))

    /**
     * Emits one result per trigger from a single suspending fetch, not a live stream.
     */
    private val stopsResult: LiveData<Result2<List<UnivUiStop>, String>> =
        refreshTrigger.switchMap {
            liveData {
                emit(staticDataProvider.getStops(configList))
            }
        }

    /**
     * Unlike the stops, this follows the favourites flow, so later changes can re-emit without a
     * refresh; the uid is read each time the trigger fires.
     */
    private val favoritesResult: LiveData<Result2<List<UnivFavorite>, String>> =
        refreshTrigger.switchMap {
            favoritesProvider.observeFavorites(authenticator.getUid(), configList).asLiveData()
        }

    /**
     * Each trigger creates a fresh mediator that shows Loading first and then recomputes the whole
     * state whenever either source emits.
     */
    private val viewState =
        refreshTrigger.switchMap {
            val result = MediatorLiveData<ViewState>()
            result.value = ViewState.Loading
            result.addSource(stopsResult) { result.value = buildViewState() }
            result.addSource(favoritesResult) { result.value = buildViewState() }
            result
        } as MutableLiveData<ViewState>

    fun getViewState(): LiveData<ViewState> = viewState

    fun getActions(): LiveData<Event<ViewEvent>> = actions

    private fun buildViewState(): ViewState {
        // Until both sources have emitted at least once, the screen stays in Loading, even if one
        // of them already holds an error.
        val uiStopsResult = stopsResult.value ?: return ViewState.Loading
        val favoritesResult = favoritesResult.value ?: return ViewState.Loading

        // The first failed bind aborts the block and its error becomes the result.
        val resultBuilder = ResultBuilder<String>()
        val viewStateResult: Result2<ViewState, String> =
            try {
                with(resultBuilder) {
                    val uiStops = uiStopsResult.bind()
                    val favorites = favoritesResult.bind()

                    Logger.log("Favorites: $favorites")

                    // Joins each favourite to the first stop with the same id and type; a
                    // favourite whose stop is absent from the loaded list is dropped.
                    val favoriteUiStops =
                        favorites
                            .mapNotNull { favorite ->
                                val stop =
                                    uiStops.firstOrNull { it.stop.id == favorite.composedId && it.config.type == favorite.type }
                                        ?: return@mapNotNull null

                                UnivUiStopFavorite(stop, favorite)
                            }
                            .toMutableList()

                    if (favoriteUiStops.size > 1) {
                        // The custom name goes in front of the stop name, so "Home" at "Main St"
                        // sorts as "Home Main St", after a plain "Avenue" and before a plain
                        // "Park".
                        favoriteUiStops.sortBy {
                            it.stop.stop.name.let { name ->
                                it.favorite.customName?.let { customName -> "$customName $name" } ?: name
                            }
                        }
                    }

                    Ok(ViewState.Success(favoriteUiStops, uiStops))
                }
            } catch (e: SilentError) {
                resultBuilder.error
            }

        // The error text is discarded, and any failure becomes the generic Error state, which
        // onRetryPressed leaves by refreshing.
        return when (viewStateResult) {
            is Ok -> viewStateResult.value
            is Err -> ViewState.Error
        }
    }

    fun addFavorite(uiStopFavorite: UnivUiStopFavorite) {
        favoritesProvider.addFavorite(authenticator.getUid(), uiStopFavorite.favorite)
    }

    fun requestFavoriteDetails(uiStopFavorite: UnivUiStopFavorite) {
        actions.value = Event(ViewEvent.ShowEditConfirmationDialog(uiStopFavorite))
    }

    fun removeFavorite(uiStopFavorite: UnivUiStopFavorite) {
        favoritesProvider.removeFavorite(authenticator.getUid(), uiStopFavorite.favorite)
    }

    fun refreshFavorite(uiStopFavorite: UnivUiStopFavorite) {
        viewModelScope.launch {
            val adsConfiguration = adsConfigurationProvider.getAdsConfig()

            // The premium flag is the inverse of showAds: true gives isPremium false.
            actions.value = Event(ViewEvent.StopLongPress(uiStopFavorite, isPremium = !adsConfiguration.showAds))
        }
    }

    fun refresh() {
        refreshTrigger.value = Event(Unit)
    }

    override fun onItemClick(position: Int) {
        val favorites = (viewState.value as? ViewState.Success)?.uiStopFavorites

        // Position indexes the sorted list from the last Success state; in Loading or Error the
        // click does nothing.
        favorites?.get(position)?.let {
            actions.value = Event(ViewEvent.StopSelected(it.stop))
        }
    }

    override fun onItemMoving(
        oldPosition: Int,
        newPosition: Int,
    ) {
        reorderHelper.onItemMoving(oldPosition, newPosition)
    }

    override fun onItemMoved(
        oldPosition: Int,
        newPosition: Int,
    ) {
        reorderHelper.onItemMoved(oldPosition, newPosition)
    }

    /**
     * A swipe only asks for a delete confirmation dialog, and the favourite stays until
     * removeFavorite is called.
     */
    fun onFavoriteSwiped(position: Int) {
        viewModelScope.launch {
            val favorites = (viewState.value as? ViewState.Success)?.uiStopFavorites

            favorites?.get(position)?.let {
                actions.value = Event(ViewEvent.ShowDeleteConfirmationDialog(it))
            }
        }
    }

    override fun onDragStarted(adapterPosition: Int) {
        reorderHelper.onDragStarted(adapterPosition)
    }

    override fun onDragEnded(adapterPosition: Int) {
        reorderHelper.onDragEnded(adapterPosition)
    }

    /** A long press opens the edit-or-delete sheet of that favourite. */
    override fun onItemLongPress(position: Int) {
        (viewState.value as? ViewState.Success)?.uiStopFavorites?.getOrNull(position)?.let { refreshFavorite(it) }
    }

    /** Saves the favourite's new name (null clears it). */
    fun updateFavorite(uiStopFavorite: UnivUiStopFavorite) {
        // Like add and remove, this only writes through the provider under the current uid, and
        // the screen changes when favoritesResult emits again.
        favoritesProvider.updateFavorite(authenticator.getUid(), uiStopFavorite.favorite)
    }

    fun onRetryPressed() = refresh()
}
