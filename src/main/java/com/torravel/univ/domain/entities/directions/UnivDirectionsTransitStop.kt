/*
 * A transit stop's name and position, both required when deserialized.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivDirectionsTransitStop(
    val location: UnivLatLngLiteral,
    val name: String,
)
