/*
 * A point as latitude and longitude, both required when deserialized.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivLatLngLiteral(
    val lat: Double,
    val lng: Double,
)
