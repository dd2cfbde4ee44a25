/*
 * Bridges Firebase Authentication to Authenticator2. It exposes the current user's uid and fetches
 * that user's ID token on the IO dispatcher.
 */
package app.auth

import app.transit.data.Authenticator2
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Firebase user provider & auth bridge
 */
@Deprecated("")
class FirebaseUserProvider :
    Authenticator2 {
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Requires a signed-in user, because currentUser is unwrapped with !! and throws when it is
     * null.
     */
    override val userId: String
        get() = auth.currentUser!!.uid

    override suspend fun fetchUserId(): Result<String> =
        withContext(Dispatchers.IO) {
            val user: FirebaseUser? = auth.currentUser

            if (user != null) {
                return@withContext try {
                    // Tasks.await blocks the IO thread until the token task finishes.
                    // getIdToken(false) does not force a refresh.
                    val token: String =
                        Tasks.await(user.getIdToken(false)).token!!
                    Result.Success(token) // Result<String>
                } catch (e: Exception) {
                    Result.Error(e)
                }
            } else {
                // With no signed-in user, the result is an error wrapping an IOException.
                return@withContext Result.Error(IOException("User is null"))
            }
        }

    companion object {
        private const val NO_USER_ID: String = "none"
    }
}
