/*
 * Keeps the selected tab in a state flow that starts on the stop favorites tab; selectTab replaces
 * it, and collectors of currentTab receive the change.
 */
package app.ui.tabs

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class TabViewModel : ViewModel() {
    private val tabState = MutableStateFlow<Tab>(Tab.StopFavoritesTab)
    val currentTab: StateFlow<Tab> = tabState.asStateFlow()

    fun selectTab(newTab: Tab) {
        // Selecting the tab that is already current emits nothing, because a StateFlow skips
        // values equal to the current one.
        tabState.update { newTab }
    }
}
