package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Arrival times in seconds for a given (route, head) at a specific stop.
 */
@Deprecated("")
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopInRouteRealTimes(
    /** The line agency and ID */
    @SerialName("r") @Json(name = "r")
    val routeAgencyAndIdString: String,
    /** The destination of the line */
    @SerialName("h") @Json(name = "h")
    val head: String,
    /** The arrival times in seconds for a given (route, head) at this stop as a list */
    @SerialName("l") @Json(name = "l")
    val arrivalTimeSecondsList: List<Long>
)
