/*
 * Fetches the weather once, when the view model is created, and exposes it as LiveData for the
 * home widget. Nothing calls the fetch again after that. A Success pairs the fetched data with the
 * units that the same repository reports at that moment.
 */
package app.weather.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import kotlinx.coroutines.launch
import result.Err
import result.Ok
import weather.WeatherRepository

class HomeViewModel(
    private val weatherProvider: WeatherRepository
) : ViewModel() {

    /**
     * Starts as Error, so observers see the empty widget until the first fetch succeeds.
     */
    private val weatherLiveData = MutableLiveData<WeatherState>(WeatherState.Error)
    val weather: LiveData<WeatherState> get() = weatherLiveData

    init {
        loadWeather()
    }

    private fun loadWeather() {
        viewModelScope.launch {
            val result = weatherProvider.getWeather()
            if (result is Ok) {
                // The units are read only after a successful fetch.
                weatherLiveData.postValue(WeatherState.Success(result.value, weatherProvider.getUnits()))
            }
            // A failed fetch sets the state back to Error, which the widget shows as empty.
            if (result is Err) {
                weatherLiveData.postValue(WeatherState.Error)
            }
        }
    }

    sealed class WeatherState {
        data class Success(val weatherData: WeatherData, val userUnits: Units) : WeatherState()
        object Error : WeatherState()
    }
}
