/*
 * One-shot UI outcomes; FavoriteViewModel sends each of them wrapped in Event.
 */
package app.ui.viewmodel

sealed class ViewState {
    object Loading : ViewState()
    object Error : ViewState()
    object Idle : ViewState()
    object Saved : ViewState()
}
