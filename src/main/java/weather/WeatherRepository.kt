/*
 * Gives the current Units synchronously and fetches WeatherData in a coroutine, reporting failure
 * as a String.
 */
package weather

import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import result.Result2

interface WeatherRepository {
    fun getUnits(): Units
    suspend fun getWeather(): Result2<WeatherData, String>
}
