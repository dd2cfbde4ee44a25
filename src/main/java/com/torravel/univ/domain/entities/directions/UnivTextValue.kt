package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

/**
 * A value with its display text: metres for a distance, seconds for a duration.
 */
@Serializable
data class UnivTextValue(
    val text: String,
    val value: Long,
) {
    /** The value read as a duration. */
    val seconds: Long
        get() = value
}
