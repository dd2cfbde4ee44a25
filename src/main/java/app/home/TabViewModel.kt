/*
 * Keeps the selected tab as LiveData that starts at StopFavoritesTab, so observers get a value at
 * once. selectTab replaces it and, because it uses setValue, must be called on the main thread.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.tabs.TabKind

class TabViewModel : ViewModel() {
    private val _selectedTab = MutableLiveData<TabKind>()
    val selectedTab: LiveData<TabKind>
        get() = _selectedTab

    init {
        _selectedTab.value = TabKind.StopFavoritesTab
    }

    fun selectTab(newTab: TabKind) {
        _selectedTab.value = newTab
    }
}
