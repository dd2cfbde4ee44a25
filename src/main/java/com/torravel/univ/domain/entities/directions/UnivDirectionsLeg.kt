/*
 * Holds one leg of a directions route for kotlinx.serialization, mapping its snake_case JSON keys
 * to properties through SerialName.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Addresses, locations and steps have no default, so decoding fails if any is missing, while
 * times, distance and duration become null.
 */
@Serializable
data class UnivDirectionsLeg(
    @SerialName("end_address") val endAddress: String,
    @SerialName("end_location") val endLocation: UnivLatLngLiteral,
    @SerialName("start_address") val startAddress: String,
    @SerialName("start_location") val startLocation: UnivLatLngLiteral,
    @SerialName("arrival_time") val arrivalTime: UnivTimeZoneTextValue? = null,
    @SerialName("departure_time") val departureTime: UnivTimeZoneTextValue? = null,
    val distance: UnivTextValue? = null,
    val duration: UnivTextValue? = null,
    val steps: List<UnivDirectionsStep>,
)
