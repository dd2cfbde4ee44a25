/*
 * Runs one ads-consent step in a short-lived activity that ignores touches, reports the outcome to
 * the injected consent requester, and then finishes. The companion starts it with one boolean
 * extra, and onCreate picks a path from that extra. The status check races the UMP info update
 * against a 5-second timer and reports through `callback`. The form path updates the info, then
 * loads and shows the UMP form and reports through `listener`, while a third extra shows a
 * rationale dialog. Obtained or form-dismissed outcomes are refined from the IABTCF_ values in the
 * default shared preferences, using purpose bits and bit 755 of the vendor strings.
 */
package com.alrofen.gdpr.lib.ui

import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import consent.ConsentManager as ConsentProvider
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ISharedOpenAppAdExcludedActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import requester.ConsentRequester as AdsConsentProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import labels.ButtonLabels
import logging.Logger
import org.koin.android.ext.android.inject
import prefs.PrefsHelper
import res.StringRes
import result.Err
import result.Ok
import java.util.concurrent.CancellationException

/**
 * Activity for consent.
 * It checks the current consent status, shows the consent form
 * or the consent rationale dialog.
 */
class ConsentActivity : AppCompatActivity(), ISharedOpenAppAdExcludedActivity {

    /**
     * Injected through Koin; every reporting path casts it to ConsentProvider to reach its
     * callback, listener or handle, so a binding of any other type throws ClassCastException at
     * that point.
     */
    private val consentProvider: AdsConsentProvider by inject()

    /**
     * Lazy, so the preferences are opened only when a status must be resolved, by which time the
     * activity has a usable context.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PrefsHelper.getDefaultPrefs(this@ConsentActivity)
    }

    /**
     * Assigned in onCreate before any path runs; the status-check callbacks also receive it as a
     * parameter.
     */
    private lateinit var consentInformation: ConsentInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity's own window stops receiving touch events while it waits on UMP.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        Logger.log("ConsentActivity", "onCreate")

        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Built once and shared by the status and form paths; it tags the user as not under the
        // age of consent.
        val consentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        val isGetStatusOnly = intent.getBooleanExtra(EXTRA_GET_CURRENT_STATUS, false)
        // The order sets precedence: a status-check extra wins even if another extra is also set,
        // and with no extra set onCreate throws.
        when {
            isGetStatusOnly -> launchConsentCheck(consentRequestParameters, consentInformation)
            intent.getBooleanExtra(EXTRA_SHOW_CONSENT_FORM, false) -> {
                requestConsentForm(consentRequestParameters, consentInformation)
            }
            intent.getBooleanExtra(EXTRA_SHOW_CONSENT_RATIONALE, false) -> {
                showRationaleDialog()
            }
            else -> throw IllegalStateException(
                "ConsentActivity must be started with $EXTRA_GET_CURRENT_STATUS or $EXTRA_SHOW_CONSENT_FORM"
            )
        }

    }



    private fun launchConsentCheck(
        consentRequestParameters: ConsentRequestParameters,
        consentInformation: ConsentInformation
    ) {
        lifecycleScope.launch {
            // A Deferred that completes normally after 5000 ms unless a UMP callback cancels it
            // first; both callbacks read its state to decide which side won the race.
            val timeout = async { delay(5000) }
            consentInformation.requestConsentInfoUpdate(
                this@ConsentActivity,
                consentRequestParameters,
                { onConsentUpdateSuccess(timeout, consentInformation, this@ConsentActivity) },
                { error -> onConsentUpdateFailure(timeout, this@ConsentActivity, error) }
            )

            // If a callback cancelled the timer, or the scope itself was cancelled, await throws
            // and the coroutine returns here, so the timeout report below runs only when the 5000
            // ms ran out first.
            try {
                timeout.await()
            } catch (e: Exception) {
                if (e is CancellationException) {
                    Logger.log("Consent timeout cancelled")
                }
                return@launch
            }

            // Reached only when the timer finished uncancelled; a later UMP callback then sees
            // isCompleted && !isCancelled and returns, so the caller gets only this timeout error.
            try {
                Logger.log("Consent error: timeout")
                Analytics.log("gdpr_init_check_timeout")
                (consentProvider as ConsentProvider).callback?.onResult(Err("Error: Timeout"))
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) {
                    Logger.log("Consent timeout cancelled")
                }
            }
        }
    }


    /**
     * The form can be loaded only after a successful info update, so loading is chained into the
     * success callback; no timeout applies on this path.
     */
    private fun requestConsentForm(
        consentRequestParameters: ConsentRequestParameters,
        consentInformation: ConsentInformation
    ) {
        consentInformation.requestConsentInfoUpdate(
            this,
            consentRequestParameters,
            { loadConsentForm(this) },
            { error -> onRequestError(this, error) }
        )
    }

    private fun loadConsentForm(activity: ConsentActivity) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { form -> showConsentForm(activity, form) },
            { error -> onLoadError(activity, error) }
        )
    }

    private fun showConsentForm(activity: ConsentActivity, consentForm: ConsentForm) {
        // UMP calls this listener when the form closes, passing a non-null FormError when showing
        // the form failed.
        consentForm.show(activity) { error -> onFormDismissed(activity, error) }
    }

    private fun onFormDismissed(activity: ConsentActivity, error: FormError?) {
        // Without an error, the outcome is read back from the stored IABTCF_ values instead of
        // from ConsentInformation, which lets it separate personalized, non-personalized and
        // disabled ads.
        if (error != null) {
            (activity.consentProvider as ConsentProvider).listener?.onResult(Err("Error: ${error.errorCode} ${error.message}"))
        } else {
            val sharedPreferences = activity.sharedPreferences
            val status = activity.resolveConsentStatus(sharedPreferences)
            (activity.consentProvider as ConsentProvider).listener?.onResult(Ok(status))
        }
        // Runs in both branches, so the activity never stays open after the form closes.
        activity.finish()
    }

    private fun onLoadError(activity: ConsentActivity, error: FormError) {
        Logger.log("Consent error: ${error.errorCode} ${error.message}")
        (activity.consentProvider as ConsentProvider).listener?.onResult(Err("Error: ${error.errorCode} ${error.message}"))
        // Reports through listener, not callback, because this belongs to the form path.
        activity.finish()
    }

    private fun onRequestError(activity: ConsentActivity, error: FormError) {
        Logger.log("Consent error: ${error.errorCode} ${error.message}")
        (activity.consentProvider as ConsentProvider).listener?.onResult(Err("Error: ${error.errorCode} ${error.message}"))
        activity.finish()
    }

    private fun onConsentUpdateSuccess(
        timeout: Deferred<Unit>,
        consentInformation: ConsentInformation,
        activity: ConsentActivity
    ) {
        // If the timer already completed without being cancelled, the timeout path has reported
        // and finished, so this late result is dropped; otherwise cancelling the timer makes the
        // coroutine's await throw and return.
        if (timeout.isCompleted && !timeout.isCancelled) return
        timeout.cancel()
        // UNKNOWN is reported like REQUIRED, and only OBTAINED consults the preferences; for
        // example, OBTAINED with no IABTCF_TCString stored still yields Required.
        val result = when (consentInformation.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN, ConsentInformation.ConsentStatus.REQUIRED -> Ok(AdsConsentProvider.Status.Required)
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> Ok(AdsConsentProvider.Status.NotRequired)
            ConsentInformation.ConsentStatus.OBTAINED -> {
                val status = activity.resolveConsentStatus(activity.sharedPreferences)
                Ok(status)
            }

            else -> throw IllegalStateException("Unknown consent status: ${consentInformation.consentStatus}")
        }
        (activity.consentProvider as ConsentProvider).callback?.onResult(result)
        activity.finish()
    }

    private fun onConsentUpdateFailure(
        timeout: Deferred<Unit>,
        activity: ConsentActivity,
        error: FormError
    ) {
        // Applies the same race guard as the success path, so either the timeout or this error is
        // reported, depending on which came first.
        if (timeout.isCompleted && !timeout.isCancelled) return
        timeout.cancel()
        Logger.log("Consent error: ${error.errorCode} ${error.message}")
        (activity.consentProvider as ConsentProvider).callback?.onResult(Err("Error: ${error.errorCode} ${error.message}"))
        activity.finish()
    }

    /**
     * Checks go from most to least permissive; for example, with a TC string stored, all purpose
     * bits '1' and vendor bit 755 set, the result is PersonalizedAds, and if purpose 3 alone is
     * '0' the result is NonPersonalizedAds.
     */
    private fun resolveConsentStatus(sharedPreferences: SharedPreferences): AdsConsentProvider.Status {
        val hasConsentString = sharedPreferences.getString("IABTCF_TCString", null) != null
        return when {
            !hasConsentString -> AdsConsentProvider.Status.Required
            hasPersonalizedConsent(sharedPreferences) -> AdsConsentProvider.Status.PersonalizedAds
            hasNonPersonalizedConsent(sharedPreferences) -> AdsConsentProvider.Status.NonPersonalizedAds
            else -> AdsConsentProvider.Status.AdsDisabled
        }
    }

    private fun hasPersonalizedConsent(prefs: SharedPreferences): Boolean {
        // Missing purpose or vendor keys become empty strings, so every bit check on them is
        // false.
        val purposeConsents = prefs.getString("IABTCF_TCString", null)  ?: return false
        val purposeStrings = prefs.getString("IABTCF_PurposeConsents",  "").orEmpty()
        val vendorStrings = prefs.getString("IABTCF_VendorConsents", "").orEmpty()
        val vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "").orEmpty()
        val purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "")
            .orEmpty()

        // Reads position 755 of the vendor consent and vendor legitimate-interest strings;
        // hasConsentBit counts from 1, so this is character index 754.
        val vendorConsent = hasConsentBit(vendorStrings, 755)
        val vendorLegitimateInterest = hasConsentBit(vendorLegitimateInterests, 755)

        // Purposes 1, 3 and 4 need consent, while 2, 7, 9 and 10 accept either consent or
        // legitimate interest.
        val purposesConsentsNeeded = listOf(1, 3, 4)
        val purposesLegitimateInterestsNeeded = listOf(2, 7, 9, 10)

        return hasConsentFor(purposesConsentsNeeded, purposeStrings, vendorConsent) &&
                hasConsentOrLegitimateInterestFor(
                    purposesLegitimateInterestsNeeded,
                    purposeStrings,
                    purposeLegitimateInterests,
                    vendorConsent,
                    vendorLegitimateInterest
                )
    }

    private fun hasNonPersonalizedConsent(prefs: SharedPreferences): Boolean {
        val purposeConsents = prefs.getString("IABTCF_TCString", null)  ?: return false
        val purposeStrings = prefs.getString("IABTCF_PurposeConsents",  "").orEmpty()
        val vendorStrings = prefs.getString("IABTCF_VendorConsents", "").orEmpty()
        val vendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "").orEmpty()
        val purposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "")
            .orEmpty()

        val vendorConsent = hasConsentBit(vendorStrings, 755)
        val vendorLegitimateInterest = hasConsentBit(vendorLegitimateInterests, 755)

        // Differs from the personalized check only in requiring consent for purpose 1 alone, so a
        // user who granted purpose 1 but not 3 or 4 lands in this tier.
        val purposesConsentsNeeded = listOf(1)
        val purposesLegitimateInterestsNeeded = listOf(2, 7, 9, 10)

        // Require Purpose 1 with Vendor consent, and the rest with Vendor OR LI consent
        return hasConsentFor(purposesConsentsNeeded, purposeStrings, vendorConsent) && hasConsentOrLegitimateInterestFor(
            purposesLegitimateInterestsNeeded,
            purposeStrings,
            purposeLegitimateInterests,
            vendorConsent,
            vendorLegitimateInterest
        )
    }

    /**
     * Counts from 1: for "0110", index 3 checks input[2] == '1' and returns true, while index 5
     * exceeds the length of 4 and returns false instead of throwing.
     */
    private fun hasConsentBit(input: String?, index: Int): Boolean {
        if (input == null) return false
        return input.length >= index && input[index - 1] == '1'
    }

    /**
     * Every listed purpose bit must be '1' before the vendor flag decides; an empty list returns
     * vendorAllows alone.
     */
    private fun hasConsentFor(required: List<Int>, purposeAllows: String?, vendorAllows: Boolean): Boolean {
        for (index in required) {
            if (!hasConsentBit(purposeAllows, index)) {
                Logger.log("hasConsentFor: denied for purpose #$index")
                return false
            }
        }
        return vendorAllows
    }

    private fun hasConsentOrLegitimateInterestFor(required: List<Int>, purposeAllows: String?, purposeLI: String?, vendorAllows: Boolean, vendorLI: Boolean): Boolean {
        for (index in required) {
            // Either pairing is enough; for example, purpose 7 with its LI bit '1' and vendorLI
            // true passes even when its consent bit is '0'.
            val accepted = (hasConsentBit(purposeLI, index) && vendorLI) || (hasConsentBit(purposeAllows, index) && vendorAllows)
            if (!accepted) {
                Logger.log("hasConsentOrLegitimateInterestFor: denied for #$index")
                return false
            }
        }
        // Also returned for an empty list, so no purposes means accepted.
        return true
    }


    private fun showRationaleDialog() {
        // Not cancelable, so the positive button is the only way out; it reads the provider's
        // handle and then finishes.
        MaterialAlertDialogBuilder(this)
            .setTitle(StringRes.title)
            .setMessage(StringRes.message)
            .setPositiveButton(ButtonLabels.ok) { _, _ ->
                (consentProvider as ConsentProvider).handle
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Each launcher builds an explicit intent carrying one boolean extra, and onCreate reads that
     * extra to pick the path.
     */
    companion object ConsentLauncher {
        private const val EXTRA_GET_CURRENT_STATUS = "EXTRA_GET_CURRENT_STATUS"
        private const val EXTRA_SHOW_CONSENT_FORM = "EXTRA_SHOW_CONSENT_FORM"
        private const val EXTRA_SHOW_CONSENT_RATIONALE = "EXTRA_SHOW_CONSENT_RATIONALE"

        /**
         * Запускает новую ConsentActivity для проверки текущего статуса согласия.
         * Вызов не возвращает результат, только открывает окно или диалог.
         */
        fun launchCurrentStatusCheck(context: Context) {
            val intent = Intent(context, ConsentActivity::class.java)
            // NEW_TASK lets callers start the activity from a non-activity Context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_GET_CURRENT_STATUS, true)
            context.startActivity(intent)
        }

        /**
         * Запускает новую ConsentActivity для отображения формы согласия.
         * Вызов не возвращает результат, только открывает окно.
         */
        fun launchConsentForm(context: Context) {
            val intent = Intent(context, ConsentActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_SHOW_CONSENT_FORM, true)
            context.startActivity(intent)
        }
    }
}
