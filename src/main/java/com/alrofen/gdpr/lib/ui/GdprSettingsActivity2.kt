/*
 * Shows the analytics and third-party consent switches and drives them from GdprConsentViewModel.
 * The switches and buttons forward user input to the view model, its state LiveData redraws the
 * screen, and its events LiveData, observed through EventObserver, opens URLs, shows confirmation
 * dialogs, wipes app data or shows an error toast. Both observers are tied to this activity's
 * lifecycle. Dialog buttons call back into the view model, so each user choice leads to the next
 * state or event.
 */
package com.alrofen.gdpr.lib.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import mvi.EventObserver
import app.gdpr2.GdprConsentViewModel
import app.gdpr2.GdprConsentViewModel.Event
import app.gdpr2.GdprConsentViewModel.Event.ClearAppData
import app.gdpr2.GdprConsentViewModel.Event.OpenLink
import app.gdpr2.GdprConsentViewModel.Event.OpenUrl
import app.gdpr2.GdprConsentViewModel.Event.ShowAcceptDialog
import app.gdpr2.GdprConsentViewModel.Event.ShowDeleteDialog
import app.gdpr2.GdprConsentViewModel.Event.ShowError
import app.gdpr2.GdprConsentViewModel.State.Loaded
import app.gdpr2.GdprConsentViewModel.State.Loading
import app.report.hide as hideView
import app.report.openUrl
import app.report.show as showView
import com.afollestad.materialdialogs.MaterialDialog
import com.alrofen.gdpr.R
import com.alrofen.gdpr.databinding.ActivityGdprSettings2Binding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import org.koin.androidx.viewmodel.ext.android.viewModel

@Deprecated("Use GdprConsentActivity instead")
class GdprSettingsActivity2 : AppCompatActivity() {

    companion object {

        /**
         * Builds an explicit intent with no extras, so the screen gets all its data from the view
         * model rather than from the caller.
         */
        fun launch(context: Context) {
            val intent = Intent(context, GdprSettingsActivity2::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved lazily through Koin and held in this activity's ViewModelStore, so the same view
     * model instance survives configuration changes.
     */
    private val viewModel by viewModel<GdprConsentViewModel>()
    private lateinit var binding: ActivityGdprSettings2Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityGdprSettings2Binding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.gdprSettingsToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = getString(R.string.gdpr_settings_toolbar_title)
        }
        binding.gdprSettingsConfirm.setOnClickListener { viewModel.confirm() }
        binding.gdprSettingsCancel.setOnClickListener { viewModel.cancel() }
        // Every check change is forwarded to the view model, including the ones caused by the
        // Loaded branch below, not only user taps.
        binding.gdprSettingsAppConsent.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAnalyticsConsent(
                isChecked
            )
        }
        binding.gdprSettingsThirdPartyConsent.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setMarketingConsent(
                isChecked
            )
        }
        viewModel.state.observe(this) { state ->
            when (state) {
                // While loading, both switches are disabled so no consent change can be sent
                // before the current values arrive.
                Loading -> {
                    binding.progressBar.showView()
                    binding.gdprSettingsAppConsent.isEnabled = false
                    binding.gdprSettingsThirdPartyConsent.isEnabled = false
                }
                is Loaded -> {
                    binding.progressBar.hideView()
                    // The analytics switch is forced on in every Loaded state. If it was off, this
                    // assignment fires the listener above and reports analytics consent as true to
                    // the view model.
                    binding.gdprSettingsAppConsent.isChecked = true
                    binding.gdprSettingsAppConsent.isEnabled = true
                    // Assigns only when the value differs, so the marketing listener fires only
                    // when the loaded value actually flips the switch, for example from false to
                    // true.
                    if (binding.gdprSettingsThirdPartyConsent.isChecked != state.marketingEnabled) {
                        binding.gdprSettingsThirdPartyConsent.isChecked = state.marketingEnabled
                    }
                    binding.gdprSettingsThirdPartyConsent.isEnabled = true
                    binding.gdprSettingsText.text = state.text
                }
            }.exhaustive
        }
        viewModel.events.observe(this, EventObserver { event: Event ->
            when (event) {
                is OpenUrl -> openUrl(event.url)
                is OpenLink -> openUrl(event.url)
                // Not cancelable, so the user must pick a button. The positive button confirms
                // acceptance and the negative one revokes consent.
                ShowAcceptDialog -> MaterialDialog(this).show {
                    title(R.string.gdpr_accept_dialog_title)
                    message(R.string.gdpr_accept_dialog_message)
                    positiveButton(R.string.gdpr_positive_btn) {
                        viewModel.acceptDialogConfirmed()
                    }
                    negativeButton(R.string.gdpr_negative_btn) {
                        viewModel.revokeConsent()
                    }
                    cancelable(false)
                }
                // Same layout as the accept dialog. The positive button asks the view model to
                // delete the user's data, and the negative one revokes consent instead.
                ShowDeleteDialog -> MaterialDialog(this).show {
                    title(R.string.gdpr_delete_dialog_title)
                    message(R.string.gdpr_delete_dialog_message)
                    positiveButton(R.string.gdpr_positive_btn) {
                        viewModel.deleteUserData()
                    }
                    negativeButton(R.string.gdpr_negative_btn) {
                        viewModel.revokeConsent()
                    }
                    cancelable(false)
                }
                // clearApplicationUserData wipes this app's stored data, and the system then stops
                // the app process.
                ClearAppData -> (getSystemService(ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                ShowError -> Toast.makeText(
                    this,
                    getString(R.string.gdpr_error_message),
                    Toast.LENGTH_LONG
                ).show()
            }.exhaustive
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow closes this screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
