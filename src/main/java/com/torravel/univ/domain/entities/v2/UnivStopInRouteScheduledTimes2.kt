/*
 * Carries one route's scheduled arrival times at a stop, with the route's identity, colours and
 * head, as a serializable record.
 */
package com.torravel.univ.domain.entities.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is required when decoding, but the arrival list may be empty because nothing checks
 * its size.
 */
@Serializable
data class UnivStopInRouteScheduledTimes2(
    @SerialName("r") val routeAgencyAndIdString: String,
    @SerialName("t") val type: Int,
    @SerialName("hi") val humanId: String,
    @SerialName("c") val colorHex: String,
    @SerialName("tc") val textColorHex: String,
    @SerialName("h") val head: String,
    @SerialName("l") val arrivalTimeSecondsSinceMidnightList: List<Long>,
)
