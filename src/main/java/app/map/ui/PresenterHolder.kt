/*
 * Forwards onStart and onStop to a bound OpenCloseListener as onOpen and onClose. bind must run
 * before either call, because presenter is lateinit.
 */
package app.map.ui

import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener

class PresenterHolder : PresenterLink {

    lateinit var presenter: OpenCloseListener

    fun bind(presenter: OpenCloseListener) {
        this.presenter = presenter
    }

    override fun onStart() {
        presenter.onOpen()
    }

    override fun onStop() {
        presenter.onClose()
    }
}
