/*
 * Chooses list or map display; each mode carries a string tag equal to its object name.
 */
package app.fuel

sealed class ScreenMode(val tag: String) {
    object ListScreen : ScreenMode(tag = "ListScreen")
    object MapScreen : ScreenMode(tag = "MapScreen")
}
