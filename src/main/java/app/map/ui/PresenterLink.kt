/*
 * Declares start and stop hooks, which PresenterHolder forwards to a presenter.
 */
package app.map.ui

interface PresenterLink {
    fun onStart()
    fun onStop()
}
