/*
 * Declares feedback for favorites: the added and error messages, removal confirmation, and the two
 * icon states.
 */
package app.map.ui

interface FavoriteControl {
    fun showFavoriteAddedMessage()
    fun confirmRemoval()
    fun showFavoriteIcon()
    fun showFavoriteErrorMessage()
    fun showNotFavoriteIcon()
}
