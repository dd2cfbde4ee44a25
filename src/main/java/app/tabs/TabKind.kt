/*
 * Names the three tab kinds, each carrying a fixed string tag.
 */
package app.tabs

sealed class TabKind(val tag: String) {
    object StopsMapTab : TabKind("StopsMapTab")
    object LineFavoritesTab : TabKind("LineFavoritesTab")
    object StopFavoritesTab : TabKind("StopFavoritesTab")
}
