/*
 * Describes a trip by composite id, head text, ordered stop ids and an optional shape id.
 * kotlinx.serialization and Moshi use the same short keys: "i", "h", "sis" and "shi".
 */
package com.torravel.univ.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@com.squareup.moshi.JsonClass(generateAdapter = true)
@Serializable
data class UnivTrip(
    @SerialName("i") @com.squareup.moshi.Json(name = "i") val composedId: UnivAgencyAndId,
    @SerialName("h") @com.squareup.moshi.Json(name = "h") val head: String,
    @SerialName("sis") @com.squareup.moshi.Json(name = "sis") val stopIds: List<UnivAgencyAndId>,
    @SerialName("shi") @com.squareup.moshi.Json(name = "shi") val shapeId: String?)
