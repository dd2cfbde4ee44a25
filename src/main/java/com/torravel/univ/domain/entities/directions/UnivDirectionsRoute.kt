/*
 * Models one route decoded from snake_case JSON: legs, bounds, overview polyline, warnings and
 * waypoint order.
 */
package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only fare may be absent when decoding; then it defaults to null.
 */
@Serializable
data class UnivDirectionsRoute(
    val bounds: UnivBounds,
    val copyrights: String,
    val legs: List<UnivDirectionsLeg>,
    @SerialName("overview_polyline")
    val overviewPolyline: UnivDirectionsPolyline,
    val summary: String,
    val warnings: List<String>,
    @SerialName("waypoint_order")
    val waypointOrder: List<Int>,
    val fare: UnivFare? = null,
)
