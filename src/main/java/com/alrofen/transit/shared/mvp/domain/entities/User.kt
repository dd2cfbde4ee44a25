package com.alrofen.transit.shared.mvp.domain.entities

/**
 * The signed-in user. An anonymous user has no name, email or photo.
 */
data class User(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String?,
    val email: String?,
    val photoUrl: String?
)
