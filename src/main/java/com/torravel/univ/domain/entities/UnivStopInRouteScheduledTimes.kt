package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Scheduled arrival times for a given (route, type, head) at a specific stop.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopInRouteScheduledTimes(
    /** The line agency and ID */
    @SerialName("r") @Json(name = "r")
    val routeAgencyAndIdString: String,
    /** The type of direction of head */
    @SerialName("t") @Json(name = "t")
    val type: Int,
    /** The destination of the line */
    @SerialName("h") @Json(name = "h")
    val head: String,
    /** The arrival times in seconds since midnight for a given (route, head) at this stop as a list */
    @SerialName("l") @Json(name = "l")
    val arrivalTimeSecondsSinceMidnightList: List<Int>
) {
    /** Parsed form of [routeAgencyAndIdString], built on each access */
    val routeAgencyAndId: UnivAgencyAndId
        get() = UnivAgencyAndId(routeAgencyAndIdString)
}
