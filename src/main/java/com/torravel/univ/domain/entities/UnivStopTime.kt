package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A stop time
 */
@Serializable
@JsonClass(generateAdapter = true)
data class UnivStopTime(
    @Json(name = "i")
    @SerialName("i")
    val stopAgencyAndIdString: String,
    @Json(name = "at")
    @SerialName("at")
    val arrivalTimeSecondsSinceMidnight: Int,
    @Json(name = "s")
    @SerialName("s")
    val sequence: Int
)
