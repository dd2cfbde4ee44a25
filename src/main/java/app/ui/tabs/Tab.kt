/*
 * Closed set of screen tabs, each a singleton object carrying a fixed string tag.
 */
package app.ui.tabs

sealed class Tab(
    val tag: String,
) {
    data object StopFavoritesTab : Tab("StopFavoritesTab")
    data object ScheduledTab : Tab("ScheduledTab")
    data object FaresTab : Tab("FaresTab")
    data object MapTab : Tab("MapTab")
}
