/*
 * Holds a point's latitude and longitude as strings, serialized under the short keys "t" and "g".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivShapePoint(
    @Json(name = "t")
    @SerialName("t")
    val lat: String,

    @Json(name = "g")
    @SerialName("g")
    val lng: String,
)
