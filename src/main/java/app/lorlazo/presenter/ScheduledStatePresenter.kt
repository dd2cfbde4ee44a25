/*
 * Presenter for a view that declares no methods of its own; it holds a private tab state that
 * starts at `RealTimeFavoritesTab`.
 */
package app.lorlazo.presenter

import app.lines.TabKey
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

class ScheduledStatePresenter(private val view: ScheduledStatePresenter.ScheduledStateView) : BasePresenter(view) {

    private var state: TabKey = TabKey.RealTimeFavoritesTab

    interface ScheduledStateView : BasePresenter.BaseView {

    }

}
