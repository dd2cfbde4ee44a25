// Stand-in for Firebase Authentication's UserProfileChangeRequest (firebase-auth is not served).
// Fields that were not set leave the profile unchanged.
package com.google.firebase.auth

import android.net.Uri

/**
 * Unlike Firebase's class, the display name and photo URI have no public getters here.
 */
class UserProfileChangeRequest private constructor(
    internal val displayName: String?,
    internal val displayNameSet: Boolean,
    internal val photoUri: Uri?,
    internal val photoUriSet: Boolean
) {

    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false
        private var photoUri: Uri? = null
        private var photoUriSet = false

        fun setDisplayName(displayName: String?): Builder {
            this.displayName = displayName
            displayNameSet = true
            return this
        }

        fun setPhotoUri(photoUri: Uri?): Builder {
            this.photoUri = photoUri
            photoUriSet = true
            return this
        }

        fun build(): UserProfileChangeRequest =
            UserProfileChangeRequest(displayName, displayNameSet, photoUri, photoUriSet)
    }
}
