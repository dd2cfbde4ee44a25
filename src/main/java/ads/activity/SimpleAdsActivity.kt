package ads.activity

import ads.AdUnitId
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * A banner screen with a presenter: the default banner, and the presenter's lifecycle as in
 * BasePresenterActivity. The first resume calls onFirstResume; later resumes restart the presenter
 * that onPause stopped.
 */
abstract class SimpleAdsActivity : BannerAdActivity(AdUnitId.DefaultBanner) {

    private var firstResumePending = true

    abstract fun getPresenter(): BasePresenter?

    open fun onFirstResume() {}

    override fun onDestroy() {
        super.onDestroy()
        getPresenter()?.destroy()
    }

    override fun onPause() {
        super.onPause()
        getPresenter()?.onStop()
    }

    override fun onResume() {
        super.onResume()
        if (firstResumePending) {
            firstResumePending = false
            onFirstResume()
        } else {
            getPresenter()?.onStart()
        }
    }
}
