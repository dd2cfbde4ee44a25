package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

/**
 * One forecast day. Times are epoch seconds; every field is nullable and has no default.
 */
@Serializable
data class DayData(
    val unixTime: Long,
    val summary: String?,
    val iconId: String?,
    val tempMax: Double?,
    val tempMin: Double?,
    val humidity: Double?,
    val windSpeed: Double?,
    val windBearing: Double?,
    val pressure: Double?,
    val precipProbability: Double?,
    val rain: Double?,
    val snow: Double?,
    val sunriseUnixTime: Long?,
    val sunsetUnixTime: Long?
)
