package app.map.ui

import android.view.View
import app.report.makeInvisible
import app.report.show

/**
 * Shows or hides a refresh view and forwards its clicks.
 */
class RefreshButtonController : DialogActions {

    /**
     * Set by bindRefresh, which must run before showSettingsPrompt or dismiss.
     */
    internal lateinit var refresView: View

    /**
     * The settings prompt is shown by revealing the refresh view.
     */
    override fun showSettingsPrompt() {
        refresView.show()
    }

    /**
     * Setup refresh button action and refreshView controlled visibility.
     */
    fun bindRefresh(refresView: View, refreshPressedAction: () -> Unit) {
        this.refresView = refresView
        this.refresView.setOnClickListener { refreshPressedAction() }
    }

    override fun dismiss() {
        refresView.makeInvisible()
    }
}
