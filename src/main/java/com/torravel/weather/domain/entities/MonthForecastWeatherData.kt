/*
 * Serializable forecast for one place and language: coordinates kept as strings, Unix time, time
 * zone offset in seconds, and per-day entries.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class MonthForecastWeatherData(
    val latitude: String,
    val longitude: String,
    val unixTime: Long,
    val timeZoneOffsetSeconds: Int,
    val langCode: String,
    val daysData: List<DayData>
)
