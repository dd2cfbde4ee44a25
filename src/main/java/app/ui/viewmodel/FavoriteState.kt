/*
 * Favorite status; Unknown holds until a lookup succeeds, and again after one fails.
 */
package app.ui.viewmodel

sealed class FavoriteState {
    object Favorited : FavoriteState()
    object NotFavorited : FavoriteState()
    object Unknown : FavoriteState()
}
