/*
 * Presenter that, on requestRating, runs the ratingsProvider task in a coroutine and then shows
 * the view's rating prompt.
 */
package app.ui.rating

import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import kotlinx.coroutines.launch
import timing.SuspendTask

class RatingPresenter(
    val view: RatingView,
    private val ratingsProvider: SuspendTask,
) : BasePresenter(view) {
    interface RatingView : BasePresenter.BaseView {
        fun showRatingPrompt()
    }

    fun requestRating() {
        // The prompt appears only after run() returns, and if run() throws, showRatingPrompt is
        // not called.
        launch {
            ratingsProvider.run()
            view.showRatingPrompt()
        }
    }
}
