/*
 * Carries one route's type, identifiers, name and colours as a serializable record.
 */
package com.torravel.univ.domain.entities.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded keys are the short SerialName values, and no property has a default, so decoding fails
 * if any key is absent.
 */
@Serializable
data class UnivRoute2(
    @SerialName("t") val type: Int,
    @SerialName("i") val agencyAndIdString: String,
    @SerialName("h") val humanId: String,
    @SerialName("n") val name: String,
    @SerialName("c") val colorHex: String,
    @SerialName("tc") val textColorHex: String,
)
