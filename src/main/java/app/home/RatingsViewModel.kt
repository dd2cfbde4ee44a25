/*
 * Holds the selected ratings tab as a StateFlow that starts at HomeTab. Runs the injected
 * SuspendTask once on creation and again on every tab selection.
 */
package app.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import timing.SuspendTask

class RatingsViewModel(
    private val ratingsProvider: SuspendTask
) : ViewModel() {

    sealed class RatingsTab(val label: String) {
        object HomeTab : RatingsTab("HomeTab")
        object ShareTab : RatingsTab("ShareTab")
        object NewsTab : RatingsTab("NewsTab")
        object PremiumTab: RatingsTab("PremiumTab")
        object AdminTab : RatingsTab("AdminTab")
    }

    private val _tabState = MutableStateFlow<RatingsTab>(RatingsTab.HomeTab)

    val tabState: StateFlow<RatingsTab>
        get() = _tabState

    init {
        viewModelScope.launch {
            ratingsProvider.run()
        }
    }

    fun selectTab(selectedTab: RatingsTab) {
        viewModelScope.launch {
            // The task must finish before the new tab is published, so observers see the change
            // only afterwards. If the task throws, the tab stays unchanged.
            ratingsProvider.run()
            _tabState.value = selectedTab
        }
    }
}
