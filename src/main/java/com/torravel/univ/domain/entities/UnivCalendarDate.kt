/*
 * Holds one calendar-date record that both kotlinx.serialization and Moshi read and write under
 * the single-letter keys "i", "d" and "e".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivCalendarDate(
    @SerialName("i") @Json(name = "i") val serviceAgencyAndIdString : String,
    @SerialName("d") @Json(name = "d") val dateString : String,
    @SerialName("e") @Json(name = "e") val exceptionType : Int
)
