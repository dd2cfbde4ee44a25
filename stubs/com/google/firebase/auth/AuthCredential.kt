// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served). A Google ID
// token is a JWT: when it is one, the account is told apart by its "sub" claim and its "email",
// "name" and "picture" claims are read; any other token string is itself the account key.
package com.google.firebase.auth

import android.util.Base64
import org.json.JSONObject

open class AuthCredential internal constructor(idToken: String?) {

    private val claims: JSONObject? = idToken?.split('.')?.takeIf { it.size == 3 }?.let {
        try {
            JSONObject(String(Base64.decode(it[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        } catch (e: Exception) {
            null
        }
    }

    internal val accountKey: String = claims?.optString("sub")?.takeIf { it.isNotEmpty() } ?: idToken.orEmpty()
    internal val email: String? = claims?.optString("email")?.takeIf { it.isNotEmpty() }
    internal val name: String? = claims?.optString("name")?.takeIf { it.isNotEmpty() }
    internal val picture: String? = claims?.optString("picture")?.takeIf { it.isNotEmpty() }
}
