/*
 * Bundles one route with its stops and shapes, which both kotlinx.serialization and Moshi read and
 * write under the short keys "r", "sts" and "shs".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
data class UnivElement(
    @SerialName("r") @Json(name = "r") val route : UnivRoute,
    @SerialName("sts") @Json(name = "sts") val stops : List<UnivStop>,
    @SerialName("shs") @Json(name = "shs") val shapes : List<UnivShape>,
)
