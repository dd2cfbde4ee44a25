/*
 * Defines the states the favourite stops screen can render and the one-off events it reacts to.
 * Each event carries the favourite or stop it acts on, so a handler needs no further lookup.
 */
package app.nearby.stops

import app.univ.route.UnivUiStopFavorite
import com.torravel.univ.domain.entities.UnivUiStop

/**
 * What the favourite stops screen shows and the one-off events it handles.
 */
object StopFavoritesContract {
    sealed class ViewState {
        object Loading: ViewState()
        object Error: ViewState()
        /**
         * Favourites and the full stop list travel together. StopSelected carries a plain stop
         * rather than a favourite.
         */
        data class Success(
                val uiStopFavorites: kotlin.collections.List<UnivUiStopFavorite>,
                val allUiStops: kotlin.collections.List<UnivUiStop>) : ViewState()
    }

    sealed class ViewEvent {

        data class ShowEditConfirmationDialog(val uiStopFavorite: UnivUiStopFavorite) : ViewEvent()

        data class ShowDeleteConfirmationDialog(val uiStopFavorite: UnivUiStopFavorite) : ViewEvent()

        /**
         * The premium flag is captured when the press happens and travels with the event.
         */
        data class StopLongPress(val uiStopFavorite: UnivUiStopFavorite, val isPremium:Boolean) : ViewEvent()

        data class StopSelected(val uiStop: UnivUiStop) : ViewEvent()
    }
}
