/*
 * Logs the gdpr_show_notice analytics event once per presenter instance, at construction; the view
 * interface declares nothing beyond BaseView.
 */
package app.gdpr

import app.analytics.Analytics
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import consent.GdprUseCase

@Deprecated("")
class GdprNoticePresenter(
        private val view: NoticeView,
        private val gdprUseCase: GdprUseCase,
        private val urlPrivacyPolicy : String
) : BasePresenter(view) {

    init {
        Analytics.log("gdpr_show_notice")
    }

    interface NoticeView : BaseView {

    }
}
