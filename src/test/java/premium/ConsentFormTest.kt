/*
 * Drives the consent flow through the app. run opens the main screen, starts a ConsentRequester
 * request, builds the ConsentActivity it launched, taps a dialog button if one is given and
 * returns the request's result. The first test makes three requests in order in one app, so each
 * answer's status carries into the next check.
 */
package premium

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.alrofen.gdpr.lib.ui.ConsentActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import requester.ConsentRequester
import requester.ConsentRequester.Status
import result.Ok
import result.Result2

/** The consent form (ConsentActivity over the consent SDK stand-in), as the app's ConsentRequester starts it. */
@RunWith(RobolectricTestRunner::class)
class ConsentFormTest : FromStartTest() {


    /** Runs [request] and the ConsentActivity it starts; [answer] is the form's button, if one shows. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun run(request: suspend ConsentRequester.() -> Result2<Status, String>, answer: Int?): Result2<Status, String> {
        openMainOnTab()
        val requester = GlobalContext.get().get<ConsentRequester>()
        // UNDISPATCHED runs the request on this thread until it first suspends. This way the
        // ConsentActivity start is recorded before the next line reads it.
        val result = GlobalScope.async(Dispatchers.Main, CoroutineStart.UNDISPATCHED) { requester.request() }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(ConsentActivity::class.java, intent).setup()
        idle(200)
        if (answer != null) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            idle(200)
        }
        // getCompleted throws if the request hasn't finished, so the form must settle within the
        // idles above.
        return result.getCompleted()
    }

    @Test
    fun theFormAsksOnceAndTheStatusFollowsTheAnswer() {
        // With no answer given yet, the if-required request comes back Required without a tap.
        // After the positive answer below, the same call gives PersonalizedAds.
        assertEquals(Ok<Status>(Status.Required), run({ requestConsentIfRequired() }, null))
        assertEquals(Ok<Status>(Status.PersonalizedAds), run({ requestConsent() }, DialogInterface.BUTTON_POSITIVE))
        assertEquals(Ok<Status>(Status.PersonalizedAds), run({ requestConsentIfRequired() }, null))
    }

    @Test
    fun decliningDisablesAds() {
        assertEquals(Ok<Status>(Status.AdsDisabled), run({ requestConsent() }, DialogInterface.BUTTON_NEGATIVE))
    }
}
