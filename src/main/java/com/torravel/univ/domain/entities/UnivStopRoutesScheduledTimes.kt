/*
 * Holds a stop identifier with its list of per-route scheduled times, stored under the short keys
 * "si" and "tl" for both Moshi and kotlinx.serialization.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopRoutesScheduledTimes(
    @Json(name = "si")
    @SerialName("si")
    val stopAgencyAndIdString: String,
    @Json(name = "tl")
    @SerialName("tl")
    val stopInRouteScheduledTimesList: List<UnivStopInRouteScheduledTimes>
)
