package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The transit part of a step: line, stops where it is boarded and left, headsign and headway
 * (seconds).
 */
@Serializable
data class UnivDirectionsTransitDetails(
    val line: UnivDirectionsTransitLine,
    val headsign: String? = null,
    @SerialName("num_stops") val numStops: Int,
    @SerialName("departure_stop") val stopDeparture: UnivDirectionsTransitStop? = null,
    @SerialName("arrival_stop") val stopArrival: UnivDirectionsTransitStop? = null,
    @SerialName("departure_time") val departureTime: UnivTimeZoneTextValue? = null,
    @SerialName("arrival_time") val arrivalTime: UnivTimeZoneTextValue? = null,
    val headway: Int? = null,
)
