/*
 * Remembers the selected tab index, starting at 0; selectTab shows the new tab and then reports
 * the old and new indices, so a first selectDefaultTab reports (0, 1).
 */
package app.tram

import com.alrofen.transit.shared.mvp.presenter.BasePresenter

class TabSelectionPresenter(private val view: TabView) : BasePresenter(view) {

    private var selectedTab = 0

    interface TabView : BaseView {
        fun showTab(tab: Int)
        fun onTabChanged(oldSelection: Int, newSelection: Int)
    }

    fun selectTab(newSelection: Int) {
        view.showTab(newSelection)
        view.onTabChanged(selectedTab, newSelection)
        selectedTab = newSelection
    }

    fun selectDefaultTab() {
        selectTab(1)
    }

    companion object

}
