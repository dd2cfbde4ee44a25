/*
 * Older presenter-based version of the consent settings screen. GdprConsentPresenter is injected
 * with this activity as its ConsentView, and clicks and switch toggles are forwarded to it. The
 * presenter calls back to show the user id, set the switch states or open the policy URLs. Consent
 * data is requested in onFirstResume, after onCreate has built the views. Switch updates coming
 * from the presenter detach the listeners first, so they are not echoed back as user toggles.
 */
package com.alrofen.gdpr.lib.ui

import android.os.Bundle
import android.view.MenuItem
import app.gdpr.GdprConsentPresenter
import app.report.openUrl
import com.alrofen.gdpr.R
import com.alrofen.gdpr.databinding.ActivityGdprSettingsBinding
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.lib.ui.BasePresenterActivity
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

@Deprecated("Use Activity2 instead")
class GdprSettingsActivity : BasePresenterActivity(),
    GdprConsentPresenter.ConsentView {

    companion object

    /**
     * parametersOf(this) hands this activity to Koin as the parameter for building the presenter.
     * The injection is lazy, so the presenter is created on first access.
     */
    val presenter by inject<GdprConsentPresenter> { parametersOf(this) }
    private lateinit var binding: ActivityGdprSettingsBinding

    override fun getPresenter(): BasePresenter {
        return presenter
    }

    override fun onFirstResume() {
        presenter.loadConsentInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding exists only from this point on, so presenter callbacks that touch the views
        // must arrive after onCreate.
        binding = ActivityGdprSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.gdprSettingsToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = getString(R.string.gdpr_settings_toolbar_title)
        }
        binding.gdprSettingsOpenPrivacyPolicyBtn.setOnClickListener { presenter.openPrivacyPolicy() }
        binding.gdprSettingsOpenTermsOfUseBtn.setOnClickListener { presenter.openTermsOfUse() }
        binding.gdprSettingsAppConsent.setOnCheckedChangeListener { _, isChecked ->
            presenter.onAppConsentToggled(isChecked)
        }
        binding.gdprSettingsThirdPartyConsent.setOnCheckedChangeListener { _, isChecked ->
            presenter.onThirdPartyConsentToggled(isChecked)
        }
    }

    override fun showUserId(uid: String?) {
        // A null uid is accepted and leaves the text view empty.
        binding.gdprSettingsUserId.text = uid
    }

    override fun showTermsOfUse(url: String) {
        openUrl(this, url)
    }

    override fun showPrivacyPolicy(url: String) {
        openUrl(this, url)
    }

    override fun setThirdPartyChecked(isChecked: Boolean) {
        // The listener is removed before the programmatic change and restored afterwards. This
        // keeps the presenter's own update from being reported back to onThirdPartyConsentToggled
        // as a user toggle.
        binding.gdprSettingsThirdPartyConsent.setOnCheckedChangeListener(null)
        binding.gdprSettingsThirdPartyConsent.isChecked = isChecked
        binding.gdprSettingsThirdPartyConsent.setOnCheckedChangeListener { _, isChecked ->
            presenter.onThirdPartyConsentToggled(isChecked)
        }
    }

    override fun setAppChecked(isChecked: Boolean) {
        // Uses the same detach, set and reattach order as setThirdPartyChecked, here for the app
        // consent switch.
        binding.gdprSettingsAppConsent.setOnCheckedChangeListener(null)
        binding.gdprSettingsAppConsent.isChecked = isChecked
        binding.gdprSettingsAppConsent.setOnCheckedChangeListener { _, isChecked ->
            presenter.onAppConsentToggled(isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Applies the close animation only when the activity is finishing, not when it is merely
        // paused behind another screen.
        if (isFinishing) {
            overridePendingTransition(SharedR.anim.activity_close_enter, SharedR.anim.activity_close_exit)
        }
    }
}
