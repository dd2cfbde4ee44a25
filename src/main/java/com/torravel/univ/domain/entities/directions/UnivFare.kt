/*
 * A trip fare: currency, display text and numeric amount, all required.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivFare(
    val currency: String,
    val text: String,
    val value: Double,
)
