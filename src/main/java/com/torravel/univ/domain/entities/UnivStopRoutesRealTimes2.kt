/*
 * Has the same si and rtl JSON shape as UnivStopRoutesRealTimes, but its list holds
 * UnivStopInRouteRealTimes2 entries.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopRoutesRealTimes2(
  @Json(name = "si")
  @SerialName("si")
  val stopAgencyAndIdString: String,

  @Json(name = "rtl")
  @SerialName("rtl")
  val stopInRouteRealTimesList: List<UnivStopInRouteRealTimes2>,
)
