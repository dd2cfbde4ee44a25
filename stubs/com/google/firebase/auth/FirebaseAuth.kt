// Stand-in for Firebase Authentication (firebase-auth is not served). Accounts live in this
// process's memory: anonymous sign-in makes a new account with a random uid and ID token, which
// stay the same for that account; a Google credential is tied to the first account that signs in
// or links with it. Every change of the signed-in user or its profile is reported to the
// AuthStateListeners.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    /** Account key of each linked credential -> the account it belongs to. */
    private val linkedAccounts = HashMap<String, FirebaseUser>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Like the real SDK, the listener is also called once right away with the current state. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(this, UUID.randomUUID().toString(), true)
        signIn(user)
        return Tasks.forResult(AuthResult(user))
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = synchronized(linkedAccounts) {
            linkedAccounts[credential.accountKey]
                ?: FirebaseUser(this, UUID.randomUUID().toString(), false).also {
                    it.applyCredential(credential)
                    linkedAccounts[credential.accountKey] = it
                }
        }
        signIn(user)
        return Tasks.forResult(AuthResult(user))
    }

    internal fun link(user: FirebaseUser, credential: AuthCredential): Task<AuthResult> {
        synchronized(linkedAccounts) {
            val owner = linkedAccounts[credential.accountKey]
            if (owner != null && owner !== user) {
                return Tasks.forException(
                    FirebaseAuthUserCollisionException(
                        "ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."
                    )
                )
            }
            linkedAccounts[credential.accountKey] = user
            user.applyCredential(credential)
        }
        notifyChanged()
        return Tasks.forResult(AuthResult(user))
    }

    internal fun isLinked(user: FirebaseUser, credential: AuthCredential): Boolean =
        synchronized(linkedAccounts) { linkedAccounts[credential.accountKey] === user }

    internal fun remove(user: FirebaseUser) {
        synchronized(linkedAccounts) { linkedAccounts.values.removeAll { it === user } }
        if (currentUser === user) {
            currentUser = null
        }
        notifyChanged()
    }

    private fun signIn(user: FirebaseUser) {
        currentUser = user
        notifyChanged()
    }

    internal fun notifyChanged() {
        listeners.forEach { it.onAuthStateChanged(this) }
    }
}
