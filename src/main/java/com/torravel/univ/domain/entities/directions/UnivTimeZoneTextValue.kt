package com.torravel.univ.domain.entities.directions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A time of day: display text, time zone and Unix seconds.
 */
@Serializable
data class UnivTimeZoneTextValue(
    val text: String,
    @SerialName("time_zone") val timeZone: String,
    val value: Long,
)
