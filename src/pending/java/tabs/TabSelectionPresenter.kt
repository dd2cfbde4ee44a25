package tabs

import selection.TabSelection
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * TabSelectionPresenter keeps track of the currently selected tab during user interactions, tab selection and tab change.
 */
class TabSelectionPresenter(private val view: TabView) : BasePresenter(view) {

    interface TabView : BasePresenter.BaseView {
        fun onTabSelected(selectedTab: TabSelection)

        fun onTabChanged(selectedTab: TabSelection, newTab: TabSelection)
    }

    private var selectedTab: TabSelection = TabSelection.Default

    fun selectTab(newSelection: TabSelection) {
        // Order matters: onTabChanged must receive the previous tab, so selectedTab is updated
        // last.
        view.onTabSelected(newSelection)
        view.onTabChanged(selectedTab, newSelection)
        selectedTab = newSelection
    }

    /**
     * Reselecting reports the current tab as both the old and the new tab.
     */
    override fun reselect() {
        selectTab(selectedTab)
    }
}
