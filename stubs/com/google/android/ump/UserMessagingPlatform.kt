// Stand-in for Google's User Messaging Platform (consent SDK, not served): the members the app calls.
// The consent form is a plain dialog (consent / do not consent); the answer is stored, as the real
// SDK does, as IAB TCF values in the app's default shared preferences, and the consent status is
// read back from them: OBTAINED once the form was answered, REQUIRED before.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false
        fun setTagForUnderAgeOfConsent(underAge: Boolean): Builder = apply { this.underAge = underAge }
        fun build(): ConsentRequestParameters = ConsentRequestParameters(underAge)
    }
}

class ConsentInformation internal constructor(private val context: Context) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }

    var consentStatus: Int = ConsentStatus.UNKNOWN
        private set

    /** Reads the stored answer and reports on the main thread. */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        val answered = PreferenceManager.getDefaultSharedPreferences(context).contains(TC_STRING)
        consentStatus = if (answered) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }
}

/** The form: consenting grants every purpose and vendor, declining none. */
class ConsentForm internal constructor() {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        fun answer(consent: Boolean) {
            val bit = if (consent) "1" else "0"
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(TC_STRING, "standin-" + (if (consent) "all" else "none") + "-" + System.currentTimeMillis())
                .putString("IABTCF_PurposeConsents", bit.repeat(11))
                .putString("IABTCF_PurposeLegitimateInterests", bit.repeat(11))
                .putString("IABTCF_VendorConsents", bit.repeat(1000))
                .putString("IABTCF_VendorLegitimateInterests", bit.repeat(1000))
                .commit()
            listener.onConsentFormDismissed(null)
        }
        AlertDialog.Builder(activity)
            .setTitle("Privacy choices")
            .setMessage("This app and its partners use data for personalised ads and measurement.")
            .setPositiveButton("Consent") { _, _ -> answer(true) }
            .setNegativeButton("Do not consent") { _, _ -> answer(false) }
            .setCancelable(false)
            .show()
    }
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(form: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(error: FormError) }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onLoaded: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener,
    ) {
        Handler(Looper.getMainLooper()).post { onLoaded.onConsentFormLoadSuccess(ConsentForm()) }
    }
}

private const val TC_STRING = "IABTCF_TCString"
