/*
 * Bridges a callback-style account picker to a suspended coroutine: a picker outcome resumes the
 * wrapped continuation once, with either the chosen account or an error.
 */
package app.auth

import app.auth.FirebaseAuthRepository.AccountSelectionListener
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import result.Err
import result.Ok
import result.Result2

class ContinuationAccountSelectionListener(private val continuation: Continuation<Result2<GoogleUserAccountInfo, String>>) :
    AccountSelectionListener {
    /**
     * Cancellation resumes with an Err rather than throwing, so the suspended caller sees an
     * ordinary failed result.
     */
    override fun onCancel() {
        continuation.resume(Err("No Account Selected"))
    }

    override fun onAccountSelected(gmailUserInfo: GoogleUserAccountInfo) {
        continuation.resume(Ok(gmailUserInfo))
    }
}
