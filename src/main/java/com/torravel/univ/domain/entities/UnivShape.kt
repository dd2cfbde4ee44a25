/*
 * Holds a shape as an id string and an encoded points string, serialized under the short keys "i"
 * and "es".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivShape(
    @Json(name = "i")
    @SerialName("i")
    val agencyAndIdString: String,

    @Json(name = "es")
    @SerialName("es")
    val encodedShapePoints: String,
)
