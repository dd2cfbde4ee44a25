package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Real-time arrival data for a given (route, head) at a specific stop.
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopInRouteRealTimes2(
    /** The line agency and ID */
    @SerialName("r") @Json(name = "r")
    val routeAgencyAndIdString: String,
    /** The destination of the line */
    @SerialName("h") @Json(name = "h")
    val head: String,
    /** The real-time arrival data for a given (route, head) at this stop as a list */
    @SerialName("l") @Json(name = "l")
    val realTimeArrivalDataList: List<UnivRealTimeArrivalData>
) {
    /** Parsed form of [routeAgencyAndIdString], built on each access */
    val routeAgencyAndId: UnivAgencyAndId
        get() = UnivAgencyAndId(routeAgencyAndIdString)
}
