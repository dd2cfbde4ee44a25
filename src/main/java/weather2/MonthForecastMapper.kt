/*
 * Builds a month forecast from weather data by copying the location, time and language fields
 * unchanged and taking the daily entries from nextDaysData. As a result, daysData holds exactly
 * the days in that list, in the same order.
 */
package weather2

import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData

object MonthForecastMapper {
    fun toMonthForecast(weatherData: WeatherData): MonthForecastWeatherData {
        // A null nextDaysData gives an empty daysData instead of failing.
        return MonthForecastWeatherData(
            latitude = weatherData.latitude,
            longitude = weatherData.longitude,
            unixTime = weatherData.unixTime,
            timeZoneOffsetSeconds = weatherData.timeZoneOffsetSeconds,
            langCode = weatherData.langCode,
            daysData = weatherData.nextDaysData?.list ?: listOf(),
        )
    }
}
