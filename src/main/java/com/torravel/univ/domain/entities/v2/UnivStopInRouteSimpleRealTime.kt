/*
 * Carries one real-time arrival at a stop, with its display fields, as a serializable record.
 */
package com.torravel.univ.domain.entities.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only platform has a default, so input without the "p" key decodes it as null, while any other
 * missing key fails.
 */
@Serializable
data class UnivStopInRouteSimpleRealTime(
    @SerialName("hi") val humanId: String,
    @SerialName("c") val colorHex: String,
    @SerialName("tc") val textColorHex: String,
    @SerialName("h") val head: String,
    @SerialName("s") val arrivalTimeSeconds: Long,
    @SerialName("p") val platform: String? = null
)
