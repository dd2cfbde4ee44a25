/*
 * Holds one service calendar record whose four string fields are stored under the short keys i,
 * sd, ed and d for both Moshi and kotlinx.serialization.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivServiceCalendar(
    @Json(name = "i")
    @SerialName("i")
    val serviceAgencyAndIdString: String,
    @Json(name = "sd")
    @SerialName("sd")
    val startLocalDate: String,
    @Json(name = "ed")
    @SerialName("ed")
    val endLocalDate: String,
    @Json(name = "d")
    @SerialName("d")
    val weekDaysString: String
)
