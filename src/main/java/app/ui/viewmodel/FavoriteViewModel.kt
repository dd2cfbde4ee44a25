/*
 * Tracks whether one item is a favorite and adds or removes it through a FavoritesRepository. It
 * publishes the status as FavoriteState and one-shot ViewState messages wrapped in Event. init
 * must run before any other method, because the item id and every dependency are lateinit.
 * isFavorite resolves the starting state. toggleFavorite and removeFavorite then change the state
 * before the repository call, and put it back when the call returns Result.Error.
 */
package app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.transit.data.Authenticator
import app.transit.data.FavoritesRepository
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mvi.Event

class FavoriteViewModel<T : IFavorite> {
    /**
     * Starts as Unknown, so toggleFavorite does nothing until isFavorite has succeeded.
     */
    private val stateLiveData = MutableLiveData<FavoriteState>(FavoriteState.Unknown)
    private val messageLiveData = MutableLiveData<Event<ViewState>>()
    val messages: LiveData<Event<ViewState>>
        get() = messageLiveData

    val state: LiveData<FavoriteState>
        get() = stateLiveData

    private lateinit var itemId: String
    private lateinit var viewModelScope: CoroutineScope
    private lateinit var favoritesProvider: FavoritesRepository<T>
    private lateinit var authenticator: Authenticator
    private lateinit var favoriteFactory: (itemId: String) -> T

    fun init(
        itemId: String,
        viewModelScope: CoroutineScope,
        favoritesProvider: FavoritesRepository<T>,
        authenticator: Authenticator,
        favoriteFactory: (itemId: String) -> T
    ) {
        this.itemId = itemId
        this.viewModelScope = viewModelScope
        this.favoritesProvider = favoritesProvider
        this.authenticator = authenticator
        this.favoriteFactory = favoriteFactory
    }

    fun toggleFavorite() {
        when (state.value) {
            // A favorited item is not removed here; this only emits Loading, and removal goes
            // through removeFavorite.
            FavoriteState.Favorited -> messageLiveData.value = Event(ViewState.Loading)
            FavoriteState.NotFavorited -> {
                // LiveData.value may only be set on the main thread, so this scope must run its
                // coroutines there.
                viewModelScope.launch {
                    // The state flips before the suspend call so observers see it at once; the
                    // Error branch reverts it.
                    stateLiveData.value = FavoriteState.Favorited
                    val favorite = favoriteFactory.invoke(itemId)
                    // The uid from getUid is passed as the auth token for add, remove and lookup
                    // alike.
                    val authToken = authenticator.getUid()
                    when (val addResult = favoritesProvider.addFavorite(favorite, authToken)) {
                        is Result.Success -> messageLiveData.value = Event(ViewState.Idle)
                        is Result.Error -> {
                            stateLiveData.value = FavoriteState.NotFavorited
                            messageLiveData.value = Event(ViewState.Error)
                        }
                    }
                }
            }
            FavoriteState.Unknown, null -> {
                // nothing to toggle until the state is known
            }
        }
    }

    fun removeFavorite() {
        viewModelScope.launch {
            // Follows the same pattern as adding: on Error the state goes back to Favorited, and a
            // Success sends Saved rather than Idle.
            stateLiveData.value = FavoriteState.NotFavorited
            val authToken = authenticator.getUid()
            when (val removeResult = favoritesProvider.removeFavorite(itemId, authToken)) {
                is Result.Success -> messageLiveData.value = Event(ViewState.Saved)
                is Result.Error -> {
                    stateLiveData.value = FavoriteState.Favorited
                    messageLiveData.value = Event(ViewState.Error)
                }
            }
        }
    }

    suspend fun isFavorite(): Result<Boolean> {
        // Both sets the state and returns the answer, so callers get the value while observers of
        // state update too. On an error the state resets to Unknown, which blocks toggleFavorite,
        // and the same error result is returned unchanged.
        return when (val isFavoriteResult = favoritesProvider.isFavorite(itemId, authenticator.getUid())) {
            is Result.Success -> {
                val isFavorite = isFavoriteResult.data
                stateLiveData.value = if (isFavorite) {
                    FavoriteState.Favorited
                } else {
                    FavoriteState.NotFavorited
                }
                Result.Success(isFavorite)
            }
            is Result.Error -> {
                stateLiveData.value = FavoriteState.Unknown
                messageLiveData.value = Event(ViewState.Error)
                isFavoriteResult
            }
        }
    }
}
