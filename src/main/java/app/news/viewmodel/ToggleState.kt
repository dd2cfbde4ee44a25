/*
 * Notification toggle states, including Loading before the permission check resolves.
 */
package app.news.viewmodel

sealed class ToggleState {
    object Off : ToggleState()
    object On : ToggleState()
    object Denied : ToggleState()
    object Loading : ToggleState()
}
