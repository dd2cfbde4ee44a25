/*
 * Pairs one UnivModelTrip with a list of trip identifier strings, serialized under the keys m and
 * tis by kotlinx.serialization and Moshi.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivModelTripWithIds(
    @SerialName("m")
    @Json(name = "m")
    val modelTrip: UnivModelTrip,

    @SerialName("tis")
    @Json(name = "tis")
    val tripsAgencyAndIds: List<String>,
)
