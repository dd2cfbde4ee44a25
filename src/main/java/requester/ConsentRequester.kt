package requester

import result.Result2

/** Asks the user for ads consent through the consent form, or checks whether it is still needed. */
interface ConsentRequester {

    /** The consent state the form left: still required, not needed here, or the ads it allows. */
    sealed class Status {
        object Required : Status()
        object NotRequired : Status()
        object PersonalizedAds : Status()
        object NonPersonalizedAds : Status()
        object AdsDisabled : Status()
    }

    /** Shows the consent form and returns the status it leaves. */
    suspend fun requestConsent(): Result2<Status, String>

    /** Returns the current status without showing the form. */
    suspend fun requestConsentIfRequired(): Result2<Status, String>
}
