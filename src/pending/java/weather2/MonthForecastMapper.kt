package weather2

import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData

object MonthForecastMapper {
    fun toMonthForecast(weatherData: WeatherData): MonthForecastWeatherData {
        // A null nextDaysData gives an empty monthData instead of failing.
        return MonthForecastWeatherData(
            latitude = weatherData.latitude,
            longitude = weatherData.longitude,
            unixTime = weatherData.unixTime,
            0,
            langCode = weatherData.langCode,
            monthData = weatherData.nextDaysData?.list ?: listOf(),
        )
    }
}
