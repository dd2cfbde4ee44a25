/*
 * Exposes the current user synchronously (uid, anonymous flag, current user) and as a StateFlow.
 * Network steps such as sign-in, token fetch, linking, reauthentication and deletion suspend and
 * return Result2.
 */
package app.transit.data

import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.auth.DeleteUserError
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import kotlinx.coroutines.flow.StateFlow
import result.Result2

/**
 * The signed-in user: anonymous sign-in, Google account linking, ID token and deletion.
 */
interface Authenticator {

    sealed class LinkResult {
        data class LinkedUser(val user: User) : LinkResult()

        /** The Google account already belongs to another user. */
        data class AccountReauthRequired(val info: GoogleUserAccountInfo) : LinkResult()
    }

    /**
     * Returns a non-null String, which callers use directly as the per-user key for favourites.
     */
    fun getUid(): String

    fun isSignedIn(): Boolean

    suspend fun signInAnonymously(): Result2<User, String>

    suspend fun fetchIdToken(): Result2<String, String>

    fun getUserFlow(): StateFlow<User?>

    /**
     * Unlike the other calls, failure is a typed DeleteUserError rather than a message.
     */
    suspend fun deleteUser(): Result2<Unit, DeleteUserError>

    suspend fun reauthenticateUser(): Result2<GoogleUserAccountInfo, String>

    fun isAnonymous(): Boolean

    suspend fun signInOrLinkGoogleAccount(): Result2<User, String>

    fun getCurrentUser(): User?
}
