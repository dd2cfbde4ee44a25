/*
 * Presents a consent screen that shows an injected logo, clickable privacy, terms and cookie text,
 * a read-confirmation checkbox and an accept button, and hands every user action to GdprViewModel.
 * While the activity is at least started, it collects the view model's state to mirror the
 * checkbox and its events to show a snackbar, open URLs, open the settings screen or finish after
 * acceptance. The binding must be inflated in onCreate before any setup touches views, and the
 * injected resource ids are checked before they are read. When the activity pauses while
 * finishing, it clears the observer on the consent manager if that manager is a
 * FirestoreConsentRepository.
 */
package com.alrofen.gdpr.lib.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.alrofen.gdpr.databinding.ActivityGdprAsk2Binding
import p5.GdprArgKey
import consent.FirestoreConsentRepository
import gdpr.R
import kotlinx.coroutines.launch
import logging.Logger
import mvi.Event
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.qualifier
import provider.ConsentManager
import spans.toClickableSpan
import theme.resolveColor
import app.gdpr2.GdprViewModel
import app.gdpr2.GdprViewModel.GdprState
import app.gdpr2.GdprViewModel.GdprUiEvent
import web.openUrl

class GdprAskActivity2 : AppCompatActivity() {

    companion object {

    }

    /**
     * Used only through as? casts to FirestoreConsentRepository, so with any other ConsentManager
     * the accept and pause paths skip it silently.
     */
    private val consentManager: ConsentManager by inject(qualifier = qualifier("GDPR_REMOTE_PROVIDER"))
    /**
     * Koin's inject delegate resolves lazily on first read, which lets checkRequiredResources
     * trigger and catch a missing definition instead of crashing on an arbitrary later access.
     */
    private val tvLogoStringResId: Int by inject(qualifier = qualifier(GdprArgKey.TV_LOGO_STRING_RES_ID))
    private val ivLogoDrawableResId: Int by inject(qualifier = qualifier(GdprArgKey.IV_LOGO_DRAWABLE_RES_ID))

    private val viewModel by viewModel<GdprViewModel>()

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Checked maps to confirmRead and unchecked to resetState; updateCheckedState detaches this
     * listener while it sets the box from state.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
        if (isChecked) {
            viewModel.confirmRead()
        } else {
            viewModel.resetState()
        }
    }

    private lateinit var binding: ActivityGdprAsk2Binding


    private fun checkRequiredResources() {
        // Fails early when the Koin properties for the logo resources are missing
        val tv = runCatching { tvLogoStringResId }
        // runCatching forces the lazy lookup, so any resolution failure becomes an
        // IllegalStateException that names the missing property before onCreate reads the id.
        if (tv.isFailure) {
            throw IllegalStateException("tvLogoStringResId is not set, please provide Koin properties for GDPR module")
        }
        val iv = runCatching { ivLogoDrawableResId }
        if (iv.isFailure) {
            throw IllegalStateException("ivLogoDrawableResId is not set, please provide Koin properties for GDPR module")
        }

    }

    private fun setupTextLinks() {
        // Privacy Policy clickable text
        val privacyBuilder = SpannableStringBuilder()
        // The link-label format string receives the plain privacy label as its argument.
        val privacyLabel = getString(R.string.gdpr_web_link_label, getString(R.string.gdpr_privacy_policy_label))
        val privacyLink = getString(R.string.gdpr_privacy_policy_label)
        privacyBuilder.append(
            privacyLabel.toClickableSpan(
                privacyLink,
                resolveColor(binding.root, h.a_2.t), isBolded = true, enableUnderline = true
            ) {
                viewModel.showPrivacyPolicy()
            }
        )
        // A space separates the privacy and terms spans, which share one text view.
        privacyBuilder.append(" ")

        // Terms of Use clickable text
        val termsLabel = getString(R.string.gdpr_terms_link_label, getString(R.string.gdpr_terms_of_use_label))
        val termsLink = getString(R.string.gdpr_terms_of_use_label)
        privacyBuilder.append(
            termsLabel.toClickableSpan(
                termsLink,
                resolveColor(binding.root, h.a_2.t), isBolded = true, enableUnderline = true
            ) {
                viewModel.showTermsOfUse()
            }
        )
        // Two newlines leave a blank line before the cookies footer, and two more follow it before
        // the cookies link.
        privacyBuilder.append('\n')
        privacyBuilder.append('\n')
        // Cookies footer text
        privacyBuilder.append(getString(R.string.gdpr_cookies_clickable_footer_label))
        privacyBuilder.append('\n')
        privacyBuilder.append('\n')

        val cookiesLabel = getString(R.string.gdpr_cookies_link_label, getString(R.string.gdpr_cookies_clickable_label))
        val cookiesLink = getString(R.string.gdpr_cookies_clickable_label)
        privacyBuilder.append(
            cookiesLabel.toClickableSpan(
                cookiesLink,
                resolveColor(binding.root, h.a_2.t), isBolded = true, enableUnderline = true
            ) {
                // Unlike the other two links, this span opens no URL and instead asks the view
                // model to check the consent state.
                viewModel.checkConsentState()
            }
        )
        // Without LinkMovementMethod, the clickable spans would be drawn but taps would never
        // reach their handlers.
        binding.tvPrivacyText.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        binding.tvPrivacyText.text = privacyBuilder
        binding.tvPrivacyLink.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        // This second text view carries only a standalone privacy policy link, built the same way.
        val builder = SpannableStringBuilder()
        val label = getString(R.string.gdpr_privacy_policy_label)
        val link = getString(R.string.gdpr_privacy_policy_label)
        builder.append(
            label.toClickableSpan(
                link,
                resolveColor(binding.root, h.a_2.t), isBolded = true, enableUnderline = true
            ) {
                viewModel.showPrivacyPolicy()
            }
        )
        binding.tvPrivacyLink.text = builder
    }

    private suspend fun  updateCheckedState(state: GdprState) {
        // Setting isChecked with the listener attached would fire confirmRead or resetState again
        // and feed each rendered state back into the view model.
        binding.cbConfirmRead.setOnCheckedChangeListener(null)
        binding.cbConfirmRead.isChecked = state.userConfirmedRead
        binding.cbConfirmRead.setOnCheckedChangeListener(checkedChangeListener)
    }

    private suspend fun handleEvent(event: Event<GdprUiEvent>?) {
        // A null event or null content is ignored.
        val uiEvent = event?.content ?: return
        when (uiEvent) {
            GdprUiEvent.Accepted -> {
                (consentManager as? FirestoreConsentRepository)?.onConsentAccepted()
                finish()
            }
            GdprUiEvent.ConfirmReadRequired ->
                Snackbar.make(binding.root, getString(R.string.gdpr_dialog_confirm_read), Snackbar.LENGTH_SHORT).show()
            is GdprUiEvent.ShowPrivacyPolicy -> openUrl(uiEvent.url)
            is GdprUiEvent.ShowTermsOfUse -> openUrl(uiEvent.url)
            // The settings screen is started on top without finishing this activity.
            GdprUiEvent.Completed -> {
                // Open the settings screen
                GdprSettingsActivity2.start(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGdprAsk2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        Logger.log("GdprAskActivity created")
        // This check must run before the two lines below read the injected ids.
        checkRequiredResources()
        binding.tvLogo.text = getString(tvLogoStringResId)
        binding.ivLogo.setImageResource(ivLogoDrawableResId)

// Set click listener for the accept button
        binding.btnAccept.setOnClickListener {
            viewModel.acceptConsent()
        }
        setupTextLinks()

        lifecycleScope.launch {
            // The collectors are cancelled when the activity stops and relaunched on each start;
            // the two child launches let state and events collect concurrently.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { updateCheckedState(it) } }
                launch { viewModel.events.collect { handleEvent(it) } }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        Logger.log("onDestroy GdprAskActivity")

    }

    override fun onPause() {
        super.onPause()
        Logger.log("onPause GdprAskActivity")

        // The observer is cleared only when the activity is going away for good, not on an
        // ordinary pause such as opening a URL.
        if (isFinishing) {
            (consentManager as? FirestoreConsentRepository)?.observer=null

        }

    }

    override fun onResume() {
        super.onResume()
        Logger.log("onResume GdprAskActivity")

    }

}
