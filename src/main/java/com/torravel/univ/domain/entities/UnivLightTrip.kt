/*
 * Compact trip record with four required string fields. Both kotlinx.serialization and Moshi read
 * and write them under the same one-letter JSON keys i, s, r and h.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivLightTrip(
    @SerialName("i")
    @Json(name = "i")
    val agencyAndIdString: String,
    @SerialName("s")
    @Json(name = "s")
    val serviceAgencyAndIdString: String,
    @SerialName("r")
    @Json(name = "r")
    val routeAgencyAndIdString: String,
    @SerialName("h")
    @Json(name = "h")
    val head: String,
)
