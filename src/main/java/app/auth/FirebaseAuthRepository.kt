/*
 * Implements Firebase-backed authentication, including anonymous sign-in, ID tokens, deletion and
 * reauthentication, and upgrading a session to a Google account. Google flows suspend in
 * selectGoogleAccount until an external caller reports the picker outcome through
 * notifyAccountSelected or cancelAccountSelection. Sign-in first tries to link the Google
 * credential to the current user. If that Google account already belongs to another user, the
 * current user is deleted and the app signs in with the Google credential instead. An auth state
 * listener keeps a StateFlow of the mapped current user in step with Firebase.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.transit.data.Authenticator
import app.transit.data.Authenticator.LinkResult
import app.transit.data.Authenticator.LinkResult.AccountReauthRequired
import app.transit.data.Authenticator.LinkResult.LinkedUser
import com.alrofen.transit.shared.lib.ui.SignInActivity
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.auth.DeleteUserError
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import logging.Logger
import mapper.UserMapper
import kotlin.coroutines.suspendCoroutine
import result.Err
import result.Ok
import result.Result2

class FirebaseAuthRepository(
    private val context: Context,
    private val firestore: FirebaseFirestore,
) : Authenticator {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Written only by the auth state listener, and exposed read-only through getUserFlow.
     */
    private val currentUser = MutableStateFlow<User?>(null)
    /**
     * Holds the listener for the latest account picker launch; it stays null until
     * selectGoogleAccount runs.
     */
    private var accountSelectionListener: AccountSelectionListener? = null

    companion object {}

    init {
        // Fires on every Firebase auth change, so sign-out pushes null and each sign-in or link
        // pushes a freshly mapped user.
        FirebaseAuth.getInstance().addAuthStateListener { firebaseAuth ->
            firebaseAuth.currentUser?.also {
                currentUser.value = UserMapper.mapFrom(it)
            } ?: run {
                currentUser.value = null
            }
        }
    }

    /**
     * Links the Google credential to the signed-in user. A credential collision is reported as
     * Ok(AccountReauthRequired) rather than as an error, which lets the caller switch to
     * relinking. Any other Firebase failure becomes Err.
     */
    private suspend fun linkGoogleAccount(info: GoogleUserAccountInfo): Result2<LinkResult, String> {
        val credential = GoogleAuthProvider.getCredential(info.idToken, null)
        val user = auth.currentUser ?: return Err("User is null")

        return try {
            user.linkWithCredential(credential).await()
            updateProfileWithDisplayNameAndPhotoUrl(info)

            Ok(LinkedUser(UserMapper.mapFrom(auth.currentUser!!)))
        } catch (e: FirebaseException) {
            if (e is FirebaseAuthUserCollisionException) {
                Logger.info("This user Google account is already used by an user")

                Ok(AccountReauthRequired(info))
            } else {
                Err(e.localizedMessage)
            }
        }
    }

    /**
     * Deletion must succeed before signing in with the Google credential. Otherwise the current
     * user stays in place and its delete error message, or "" if none, is returned.
     */
    private suspend fun relinkGoogleAccount(info: GoogleUserAccountInfo): Result2<User, String> {
        val deleteResult = deleteUser()
        if (deleteResult !is Ok) {
            return Err((deleteResult as Err<DeleteUserError>).error.message ?: "")
        }

        return try {
            val credential = GoogleAuthProvider.getCredential(info.idToken, null)

            val firebaseUser = auth.signInWithCredential(credential).await().user
                ?: return Err("firebase user is null")
            val user = UserMapper.mapFrom(firebaseUser)

            updateProfileWithDisplayNameAndPhotoUrl(info)

            Ok(user)
        } catch (e: FirebaseException) {
            Err(e.localizedMessage)
        }
    }

    /**
     * Suspends until notifyAccountSelected or cancelAccountSelection resumes the stored
     * continuation. Each call replaces any earlier listener.
     */
    private suspend fun selectGoogleAccount(): Result2<GoogleUserAccountInfo, String> =
        suspendCoroutine { continuation ->
            val intent = Intent(context, SignInActivity::class.java)

            // This is needed since we are calling startActivity() from outside an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)

            accountSelectionListener = ContinuationAccountSelectionListener(continuation)
        }


    /**
     * Sets the photo only when a URL is present. Update failures are logged and swallowed, so a
     * link or sign-in still succeeds if the profile update fails.
     */
    private suspend fun updateProfileWithDisplayNameAndPhotoUrl(info: GoogleUserAccountInfo) {
          val usrpref = UserProfileChangeRequest.Builder().apply {
              info.photoUrl?.let { photoUri ->
                  setPhotoUri(Uri.parse(photoUri))
              }
              setDisplayName(info.displayName)
          }

          try {
              auth.currentUser?.updateProfile(usrpref.build())?.await()
          } catch (exception: FirebaseException) {
              Logger.error("updateProfileWithDisplayNameAndPhotoUrl",exception)
          }
    }


    /**
     * Does nothing if no account selection has been started.
     */
    fun cancelAccountSelection() {
        accountSelectionListener?.onCancel()
    }

    fun notifyAccountSelected(gmailUserInfo: GoogleUserAccountInfo) {
        accountSelectionListener?.onAccountSelected(gmailUserInfo)
    }

    interface AccountSelectionListener {
        fun onCancel()
        fun onAccountSelected(gmailUserInfo: GoogleUserAccountInfo)
    }

    /**
     * Requires a signed-in user; otherwise the non-null assertion throws.
     */
    override fun getUid(): String = auth.currentUser!!.uid

    override fun isSignedIn(): Boolean = auth.currentUser !=null

    override suspend fun signInAnonymously(): Result2<User, String> {
        try {
            val anonUsr = auth.signInAnonymously()
                .await().user as FirebaseUser

            return Ok(UserMapper.mapFrom(anonUsr))
            } catch (e: FirebaseException) {
            return Err(e.localizedMessage ?: "getAnonymousSignInResult failed")
        }

    }

    /**
     * Runs on the IO dispatcher because Tasks.await blocks the calling thread. Passing false lets
     * Firebase return its cached token instead of forcing a refresh. Any throwable, including a
     * null token, becomes Err.
     */
    override suspend fun fetchIdToken(): Result2<String, String> = withContext(Dispatchers.IO) {
        val user = auth.currentUser
            ?: return@withContext Err("User Is Not Signed In")

        try {
            val result = Tasks.await(user.getIdToken(false))
                .token!!
            Ok(result)
        } catch (e: Throwable) {
            Err(e.localizedMessage.toString())
        }
    }

    override fun getUserFlow(): StateFlow<User?> {
        return currentUser
    }

    override suspend fun deleteUser(): Result2<Unit, DeleteUserError> = withContext(Dispatchers.IO){
        // With no signed-in user there is nothing to delete, so this reports success.
        val user = auth.currentUser ?: return@withContext Ok(Unit)

        val signInMethod = "none"

        // A non-anonymous user whose providerId equals "none" is left in place and reported as deleted.
        if (!user.isAnonymous && user.providerId == signInMethod) {
            return@withContext Ok(Unit)
        }
        try {
            user.delete().await()

            Ok(Unit)
        } catch (requiredException: FirebaseAuthRecentLoginRequiredException) {
            Err(DeleteUserError.LoginRequired(requiredException.localizedMessage))
        } catch (invalidException: FirebaseAuthInvalidUserException) {
            Err(DeleteUserError.InvalidUser(invalidException.localizedMessage))
        } catch (exception: FirebaseException) {
            Err(DeleteUserError.DeleteGenericError(exception.localizedMessage))
        }
    }

    /**
     * Requires a signed-in user. It prompts for a Google account and returns a picker failure
     * unchanged, then reauthenticates the current user with that account's ID token.
     */
    override suspend fun reauthenticateUser(): Result2<GoogleUserAccountInfo, String> {
        val user = auth.currentUser
            ?: return Err("User Is Not Signed In")

        val result = selectGoogleAccount()
        if (result !is Ok) return result


        val gmailUserInfo = result.value
        val credential = GoogleAuthProvider.getCredential(gmailUserInfo.idToken, null)

        return try {
            user.reauthenticate(credential).await()

            Ok(gmailUserInfo)
        } catch (exception: Throwable) {

            Err(exception.localizedMessage ?: "reAuthenticateUser failed")
        }
    }

    /**
     * Reports true when no user is signed in.
     */
    override fun isAnonymous(): Boolean = auth.currentUser?.isAnonymous ?: true

    /**
     * Example: an anonymous user picks a Google account that is already attached to another user.
     * The link fails with a collision, which yields AccountReauthRequired. The anonymous user is
     * then deleted, and the session signs in as the existing Google user.
     */
    override suspend fun signInOrLinkGoogleAccount(): Result2<User, String> {
        val result = selectGoogleAccount()

        if( result !is Ok) return Err( (result as Err<String>).error)
        val gmailUserInfo = result.value

        val originalResult = linkGoogleAccount(gmailUserInfo)

        if (originalResult !is Ok) return Err((originalResult as Err<String>).error)

        return when (val linkUserResult = originalResult.value) {
            is AccountReauthRequired -> {

                relinkGoogleAccount(linkUserResult.info)
            }

            is LinkedUser -> Ok(linkUserResult.user)
        }
    }

    /**
     * Maps the current Firebase user on each call, independently of the StateFlow.
     */
    override fun getCurrentUser(): User? = auth.currentUser?.let { UserMapper.mapFrom(it) }
}
