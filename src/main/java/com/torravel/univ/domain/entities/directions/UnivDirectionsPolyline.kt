/*
 * Serializable wrapper keeping a polyline's points as one plain string.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.Serializable

@Serializable
data class UnivDirectionsPolyline(
    val points: String,
)
