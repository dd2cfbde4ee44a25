/*
 * Models one decoded route step from snake_case JSON keys: start and end points, polyline,
 * duration and travel mode.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The steps list nests sub-steps of this same type, and the nullable fields default to null when
 * their keys are missing.
 */
@Serializable
data class UnivDirectionsStep(
    val duration: UnivTextValue,
    @SerialName("end_location")
    val endLocation: UnivLatLngLiteral,
    @SerialName("html_instructions")
    val htmlInstructions: String? = null,
    val polyline: UnivDirectionsPolyline,
    @SerialName("start_location")
    val startLocation: UnivLatLngLiteral,
    @SerialName("travel_mode")
    val travelMode: String,
    val distance: UnivTextValue? = null,
    val steps: List<UnivDirectionsStep>? = null,
    @SerialName("transit_details")
    val transitDetails: UnivDirectionsTransitDetails? = null,
)
