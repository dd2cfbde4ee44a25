// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth is not served).
package com.google.firebase.auth

class GoogleAuthProvider private constructor() {

    companion object {
        /** Only the ID token names the account; the access token is not used. */
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
    }
}
