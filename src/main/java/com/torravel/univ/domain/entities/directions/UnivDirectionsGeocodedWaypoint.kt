/*
 * Geocoding result for one waypoint: status, place ID and place types, each of which may be absent
 * from the input and is then null.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnivDirectionsGeocodedWaypoint(
    @SerialName("geocoder_status") val geocoderStatus: String? = null,
    @SerialName("place_id") val placeId: String? = null,
    val types: List<String>? = null,
)
