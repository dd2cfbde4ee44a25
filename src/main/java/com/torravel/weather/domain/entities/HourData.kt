package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * One forecast hour. unixTime is in epoch seconds; every field is nullable and has no default.
 */
@Serializable
data class HourData(
    val unixTime: Long?,
    val temperature: Double?,
    val iconId: String?,
    val precipProbability: Double?
)
