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

class WeatherViewModel(
    private val weatherProvider: WeatherRepository
) : ViewModel() {

    private val weatherLiveData = MutableLiveData<WeatherState>(WeatherState.Loading)
    val weather: LiveData<WeatherState> get() = weatherLiveData

    /**
     * The fetch starts as soon as the view model is created.
     */
    init {
        loadWeather()
    }

    private fun loadWeather() {
        viewModelScope.launch {
            val result = weatherProvider.fetchWeather()
            if (result is Ok) {
                // Units are read only after a successful fetch.
                weatherLiveData.m(WeatherState.Success(result.value, weatherProvider.getUnits()))
            }
            // WeatherState has no error case, so a failed fetch sets the state back to Loading.
            if (result is Err) {
                weatherLiveData.m(WeatherState.Loading)
            }
        }
    }

    sealed class WeatherState {
        data class Success(val weatherData: WeatherData, val userUnits: Units) : WeatherState()
        object Loading : WeatherState()
    }
}
