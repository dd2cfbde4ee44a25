/*
 * Runs a one-shot Google sign-in and reports its outcome to the authenticator provided by Koin.
 * onCreate makes the window pass touches through and launches the Google sign-in intent.
 * onActivityResult turns a successful result into a GoogleUserAccountInfo for
 * notifyAccountSelected and reports a failure or cancellation through cancelAccountSelection, then
 * finishes the activity.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.transit.data.Authenticator
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import app.auth.FirebaseAuthRepository
import logging.Logger
import org.koin.android.ext.android.getKoin

/**
 * Launches the Google sign in flow and passes its result to the authenticator.
 */
class SignInActivity : AppCompatActivity() {

	companion object {
		const val RC_GOOGLE_SIGN_IN = 3345
	}

	/**
	 * Lets only the first result for the sign-in request code reach the authenticator; later ones
	 * go to the superclass.
	 */
	private var signInInProgress = false

	private val authenticator: Authenticator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		getKoin().get<Authenticator>()
	}

	private fun startGoogleSignIn() {
		// The web client ID is looked up by resource name at runtime, and the ID token it requests
		// is required later when the result is read.
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestEmail()
			.requestIdToken(getString(resources.getIdentifier("default_web_client_id", "string", packageName)))
			.build()
		val googleClient = GoogleSignIn.getClient(this, gso)
		val signInIntent = googleClient.signInIntent
		startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN)
	}

	@Suppress("DEPRECATION")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// The authenticator must be a FirebaseAuthRepository, or the casts below throw.
		if (requestCode == RC_GOOGLE_SIGN_IN && signInInProgress.not()) {
			signInInProgress = true
			if (resultCode == RESULT_OK) {
				val task = GoogleSignIn.getSignedInAccountFromIntent(data)
				if (task.isSuccessful) {
					// Email and ID token are asserted non-null, so an account missing either one
					// throws here.
					val account = task.result!!
					val googleUserAccountInfo = GoogleUserAccountInfo(
						displayName = account.displayName,
						email = account.email!!,
						photoUrl = account.photoUrl?.toString(),
						idToken = account.idToken!!
					)
					Logger.d("successful Google sign in " + googleUserAccountInfo)
					(authenticator as FirebaseAuthRepository).notifyAccountSelected(googleUserAccountInfo)
				} else {
					Logger.e("failed Google sign in " + task.exception?.localizedMessage, task.exception)
					(authenticator as FirebaseAuthRepository).cancelAccountSelection()
				}
			} else {
				// getResult throws the ApiException carried by a failed task, which is how the
				// status code reaches the log.
				try {
					GoogleSignIn.getSignedInAccountFromIntent(data)
						.getResult(ApiException::class.java)
				} catch (e: ApiException) {
					Logger.e(
						"failed Google sign in with Status Code and Message: ${e.status.statusMessage} ${
							when (e.statusCode) {
								GoogleSignInStatusCodes.SIGN_IN_FAILED -> "SIGN_IN_FAILED"
								GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> "SIGN_IN_CANCELLED"
								GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS -> "SIGN_IN_CURRENTLY_IN_PROGRESS"
								else -> "Unknown error"
							}
						}",
						e
					)
				}
				(authenticator as FirebaseAuthRepository).cancelAccountSelection()
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
		// Runs for every result, including other request codes, so the activity closes after any
		// result it receives.
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

		startGoogleSignIn()
	}

	override fun onDestroy() {
		super.onDestroy()
		Logger.d("Sign In Activity Destroyed")
	}
}
