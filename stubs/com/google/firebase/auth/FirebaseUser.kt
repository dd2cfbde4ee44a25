// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served): one account of
// the FirebaseAuth stand-in, with a uid and an ID token fixed when the account is made.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    isAnonymous: Boolean
) {
    private val idToken = UUID.randomUUID().toString()

    @Volatile
    var isAnonymous: Boolean = isAnonymous
        private set

    @Volatile
    var displayName: String? = null
        private set

    @Volatile
    var email: String? = null
        private set

    @Volatile
    var photoUrl: Uri? = null
        private set

    /** Every account of this stand-in is a Firebase account. */
    val providerId: String
        get() = "firebase"

    internal fun applyCredential(credential: AuthCredential) {
        isAnonymous = false
        credential.email?.let { email = it }
        if (displayName == null) displayName = credential.name
        if (photoUrl == null) photoUrl = credential.picture?.let { Uri.parse(it) }
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(this, credential)

    fun reauthenticate(credential: AuthCredential): Task<Void> =
        if (auth.isLinked(this, credential)) {
            Tasks.forResult(null)
        } else {
            Tasks.forException(
                FirebaseAuthInvalidUserException(
                    "ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."
                )
            )
        }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if (request.displayNameSet) displayName = request.displayName
        if (request.photoUriSet) photoUrl = request.photoUri
        auth.notifyChanged()
        return Tasks.forResult(null)
    }

    /**
     * forceRefresh is ignored and every call returns the same fixed token, unlike Firebase, which
     * fetches a new token when a refresh is forced.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))

    fun delete(): Task<Void> {
        auth.remove(this)
        return Tasks.forResult(null)
    }
}
