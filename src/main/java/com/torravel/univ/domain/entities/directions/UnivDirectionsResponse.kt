/*
 * Top-level directions reply: routes and status must be present to decode, while geocoded
 * waypoints and the error message become null when absent.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnivDirectionsResponse(
    @SerialName("geocoded_waypoints") val geocodedWaypoints: List<UnivDirectionsGeocodedWaypoint>? = null,
    val routes: List<UnivDirectionsRoute>,
    val status: String,
    @SerialName("error_message") val errorMessage: String? = null,
)
