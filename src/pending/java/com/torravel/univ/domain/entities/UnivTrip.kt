package com.torravel.univ.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@kb.JsonClass(generateAdapter = true)
@Serializable
data class UnivTrip(
    @SerialName("i") @kb.Json(name = "i") val composedId: UnivAgencyAndId,
    @SerialName("h") @kb.Json(name = "h") val head: String,
    @SerialName("sis") @kb.Json(name = "sis") val stopIds: List<UnivAgencyAndId>,
    @SerialName("shi") @kb.Json(name = "shi") val shapeId: String?)
