/*
 * Represents weather UI state as one of three cases (loading, success or error), so a `when` over
 * it can cover every case.
 */
package app.weather.ui

import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.SunAndMoonData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import java.time.Instant

sealed class WeatherState {
    object LoadingState : WeatherState()
    /**
     * Only this state carries data; the month forecast may be null, while every other field is
     * required.
     */
    data class SuccessState(
        val weatherData: WeatherData,
        val monthForecastWeatherData: MonthForecastWeatherData?,
        val weatherLocationName: String,
        val userUnits: Units,
        val nowInstant: Instant,
        val sunAndMoonData: SunAndMoonData,
        val zoneId: String
    ) : WeatherState()

    object ErrorState : WeatherState()
}
