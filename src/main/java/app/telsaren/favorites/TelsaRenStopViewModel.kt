/*
 * Shows one stop in three steps: it loads the stop's static details, checks its favorite status,
 * then fetches its incoming line times. The stop and the state are published through read-only
 * LiveData. Favorite handling is delegated to a FavoriteViewModel that init sets up with this
 * stop's id and a factory building a TelsaRenStopFavorite from an id, and its messages and state
 * are exposed again here. Line-list callbacks come from a LineListDragHelper by delegation. The
 * stopFound flag decides whether refresh repeats the whole load or only the real-time request.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import repositories.InterBusSupportRepository as TelsaRenSupportRepository
import app.transit.data.Authenticator
import app.transit.data.FavoritesRepository
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import lists.LineListCallbacks
import lists.LineListDragHelper
import app.ui.viewmodel.FavoriteState
import app.ui.viewmodel.FavoriteViewModel
import app.ui.viewmodel.ViewState
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopFavorite
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mvi.Event

class TelsaRenStopViewModel(
    private val stopId: String,
    private val telsaRenStaticDataProvider: TelsaRenDataProvider,
    private val telsaRenStopRealTimeData: TelsaRenSupportRepository,
    private val favoritesProvider: FavoritesRepository<TelsaRenStopFavorite>,
    private val authenticator: Authenticator
) : ViewModel(), LineListCallbacks by LineListDragHelper() {

    private val favoritesPresenter = FavoriteViewModel<TelsaRenStopFavorite>()
    private val stateLiveData = MutableLiveData<TelsaRenStopState>()
    private val stopLiveData = MutableLiveData<UiStop>()
    /**
     * Set only in startLoading. It is true only when both the stop fetch and the favorite check
     * returned Success.
     */
    private var stopFound = false

    private lateinit var uiStop: UiStop

    sealed class TelsaRenStopState {
        object Loading : TelsaRenStopState()
        object Error : TelsaRenStopState()
        data class Success(val lineTimesList: List<TelsaRenLineTimes>) : TelsaRenStopState()
    }

    /**
     * initFavorites runs before startLoading, so the presenter already has the stop id and
     * repositories when fetchStop asks it for the favorite status.
     */
    init {
        initFavorites(
            stopId,
            viewModelScope,
            favoritesProvider,
            authenticator,
            favoriteFactory = { TelsaRenStopFavorite(it) }
        )
        // Load the stop first; its real-time data follows once the stop is found.
        startLoading()
    }

    /**
     * The stop is published before the favorite check. If that check then fails, observers still
     * have the stop while the state becomes Error.
     */
    private suspend fun fetchStop(): Boolean {
        // Use the provider to fetch the stop.
        when (val stopResult = telsaRenStaticDataProvider.getUiStop(stopId)) {
            is Result.Success -> {
                val stop = stopResult.data
                uiStop = stop
                stopLiveData.value = stop
            }
            is Result.Error -> return false
        }
        // Only the Success or Error outcome counts here. A stop that is not a favorite
        // (Success(false)) still counts as found.
        return when (checkFavorite()) {
            is Result.Success -> true
            is Result.Error -> false
        }
    }

    /**
     * The real-time load runs in the same coroutine right after a successful fetch. For example,
     * fetch true leads to Loading and then the times, while fetch false leads to Loading and then
     * Error.
     */
    private fun startLoading() {
        viewModelScope.launch {
            stateLiveData.value = TelsaRenStopState.Loading
            stopFound = fetchStop()
            if (stopFound) {
                loadRealTimeData()
            } else {
                stateLiveData.value = TelsaRenStopState.Error
            }
        }
    }

    fun initFavorites(
        itemId: String,
        viewModelScope: CoroutineScope,
        favoritesProvider: FavoritesRepository<TelsaRenStopFavorite>,
        authenticator: Authenticator,
        favoriteFactory: (String) -> TelsaRenStopFavorite

    ) {
        favoritesPresenter.init(
            itemId,
            viewModelScope,
            favoritesProvider,
            authenticator,
            favoriteFactory
        )

    }

    fun startObserving() {
        favoritesPresenter.toggleFavorite()
    }

    fun stopObserving() {
        favoritesPresenter.removeFavorite()
    }

    /**
     * For example, if the first favorite check failed, stopFound is false, so refresh fetches the
     * stop again instead of only its times.
     */
    fun refresh() {
        if (!stopFound) {
            startLoading()
        } else {
            viewModelScope.launch { loadRealTimeData() }
        }
    }

    val favoriteResults: LiveData<Event<ViewState>>
        get() = favoritesPresenter.messages

    val favoriteStatus: LiveData<FavoriteState>
        get() = favoritesPresenter.state

    /**
     * Suspends until the presenter answers. Callers treat any Error as a failed load.
     */
    suspend fun checkFavorite(): Result<Boolean> {
        return favoritesPresenter.isFavorite()
    }

    val stateLiveDataPublic: LiveData<TelsaRenStopState> get() = stateLiveData
    val stopLiveDataPublic: LiveData<UiStop> get() = stopLiveData

    /**
     * Sets Loading again even when startLoading already did, so every refresh shows Loading. Only
     * the response's incomingLines are kept.
     */
    private suspend fun loadRealTimeData() {
        stateLiveData.value = TelsaRenStopState.Loading

        // Logged once per request, keyed by stop id, before the outcome is known.
        Analytics.logEventParam("inter_times_request", stopId)
        when (val result = telsaRenStopRealTimeData.fetchStopTimes(stopId)) {
            is Result.Success -> stateLiveData.value =
                TelsaRenStopState.Success(result.data.incomingLines)
            is Result.Error -> stateLiveData.value = TelsaRenStopState.Error
        }
    }
}
