/*
 * Serializable weather snapshot for one location, with optional current, minute, hourly and daily
 * sections.
 */
package com.torravel.weather.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class WeatherData(
    val latitude: String,
    val longitude: String,
    val unixTime: Long,
    val timeZone: String,
    val timeZoneOffsetSeconds: Int,
    val langCode: String,
    val nowData: NowData?,
    val nextMinutesData: NextMinutesData?,
    val nextHoursData: NextHoursData?,
    val nextDaysData: NextDaysData?,
) {
    /**
     * Today is the first daily entry; null when daily data is absent or holds no entries.
     */
    val todayData: DayData?
        get() = nextDaysData?.list?.firstOrNull()
}
