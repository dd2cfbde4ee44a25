package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * Current conditions. Every field is nullable and has no default, so the key must be present
 * (possibly null) in serialized input.
 */
@Serializable
data class NowData(
    val summary: String?,
    val temperature: Double?,
    val feltTemperature: Double?,
    val humidity: Double?,
    val windSpeed: Double?,
    val windBearing: Double?,
    val pressure: Double?,
    val iconId: String?,
    val precipProbability: Double?,
    val rain: Double?,
    val snow: Double?
)
