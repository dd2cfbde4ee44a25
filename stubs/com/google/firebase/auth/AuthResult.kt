// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served).
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
