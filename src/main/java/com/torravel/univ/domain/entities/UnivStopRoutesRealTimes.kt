/*
 * Holds one stop's key and its per-route real-time entries, using the short keys si and rtl for
 * both Moshi and kotlinx.serialization.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Deprecated("")
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopRoutesRealTimes(
  @Json(name = "si")
  @SerialName("si")
  val stopAgencyAndIdString: String,

  @Json(name = "rtl")
  @SerialName("rtl")
  val stopInRouteRealTimesList: List<UnivStopInRouteRealTimes>
)
