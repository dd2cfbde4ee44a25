/*
 * Shows the user's id and both consent flags as checkboxes, and writes each toggle through
 * gdprUseCase. loadConsentInfo copies the fetched flags into appConsent and thirdPartyConsent and
 * onto the view. The two open methods each log an analytics event before showing their URL.
 */
package app.gdpr

import app.analytics.Analytics
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import consent.GdprUseCase
import providers.Authenticator

@Deprecated("")
class GdprConsentPresenter(
        val view: ConsentView,
        private val authenticator: Authenticator,
        private val gdprUseCase: GdprUseCase,
        private val urlTermsOfUse : String,
        private val urlPrivacyPolicy : String
) : BasePresenter(view) {

    var appConsent = false
    var thirdPartyConsent = false

    fun onThirdPartyConsentToggled(checked: Boolean) {
        // Unchecking third-party consent unchecks its box and sets both consents false, while
        // checking it sets only the third-party consent.
        if(!checked) {
            view.setThirdPartyChecked(false)
            gdprUseCase.setConsents(false, false).o()
        } else {
            gdprUseCase.setThirdPartyConsent(checked).o()
        }
    }

    fun openPrivacyPolicy() {
        Analytics.log("gdpr_show_privacy")
        view.showPrivacyPolicy(urlPrivacyPolicy)
    }

    fun openTermsOfUse() {
        Analytics.log("gdpr_show_terms")
        view.showTermsOfUse(urlTermsOfUse)
    }

    fun onAppConsentToggled(checked: Boolean) {
        // Switching app consent on or off changes app consent only.
        if(checked) {
            // Only the checked branch updates the app checkbox.
            view.setAppChecked(true)
            gdprUseCase.setAppConsent(true).o()
        } else {
            gdprUseCase.setAppConsent(checked).o()
        }
    }

    fun loadConsentInfo() {
        view.showUserId(authenticator.getUid())
        // The lambda stores both fetched flags and mirrors them onto the checkboxes.
        Xb.a_2.a(viewDisposables, gdprUseCase.getConsentInfo().x {
            this@GdprConsentPresenter.appConsent = it.appConsent
            this@GdprConsentPresenter.thirdPartyConsent = it.thirdPartyConsent
            view.setAppChecked(it.appConsent)
            view.setThirdPartyChecked(it.thirdPartyConsent)
        })
    }

    interface ConsentView : BaseView {
        fun showTermsOfUse(url: String)
        fun showPrivacyPolicy(url: String)
        fun showUserId(uid: String)
        fun setAppChecked(isChecked: Boolean)
        fun setThirdPartyChecked(isChecked: Boolean)
    }
}
