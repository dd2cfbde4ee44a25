/*
 * Turns the consent screen flow into suspend calls. Each request suspends its coroutine, stores a
 * resume object in the public listener or callback field, then launches ConsentActivity. Calling
 * onResult on that stored object resumes the waiting caller with the result and clears the field.
 * requestConsent goes through listener, while requestConsentIfRequired goes through callback.
 */
package consent

import requester.ConsentRequester
import com.alrofen.gdpr.lib.ui.ConsentActivity
import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import result.Ok
import result.Result2

internal class ConsentManager(private val context: Context) : ConsentRequester {
    /**
     * When true, requestConsentIfRequired resumes at once with NotRequired and launches nothing.
     */
    private var resolved = false
    var callback: ConsentCallback? = null
    var listener: ResultListener? = null

    /**
     * Reads as null every time.
     */
    val handle: ConsentHandle?
        get() = null


    interface ConsentHandle

    override suspend fun requestConsent(): Result2<ConsentRequester.Status, String> {

        return suspendCoroutine {
            // The listener is stored before the launch so it is in place when a result arrives.
            listener = ResumeListener(it, this)
            ConsentActivity.launchConsentForm(context)
        }
    }

    override suspend fun requestConsentIfRequired(): Result2<ConsentRequester.Status, String> {
        return suspendCoroutine {
            if (resolved) {
                it.resume(Ok(ConsentRequester.Status.NotRequired))
                // This leaves only the lambda; the continuation is already resumed, so the status
                // check is skipped.
                return@suspendCoroutine
            }
            callback = ResumeCallback(it, this)
            ConsentActivity.launchCurrentStatusCheck(context)
        }
    }

    interface ConsentCallback {
        fun onResult(result: Result2<ConsentRequester.Status, String>)
    }

    interface ResultListener {
        fun onResult(result: Result2<ConsentRequester.Status, String>)
    }

    private class ResumeCallback(val continuation: Continuation<Result2<ConsentRequester.Status, String>>, private val manager: ConsentManager) : ConsentCallback {
        override fun onResult(result: Result2<ConsentRequester.Status, String>) {
            // Continuations from suspendCoroutine resume once; a second onResult here throws
            // IllegalStateException.
            continuation.resume(result)
            manager.callback = null
        }
    }

    private class ResumeListener(val continuation: Continuation<Result2<ConsentRequester.Status, String>>, private val manager: ConsentManager) : ResultListener {
        override fun onResult(result: Result2<ConsentRequester.Status, String>) {
            continuation.resume(result)
            manager.listener = null
        }

    }
}
