/*
 * Loads weather for one location and manages a location-permission-backed setting, publishing the
 * results through four state flows. Creation starts the weather fetch and the permission check.
 * The fetch pairs the weather with a month forecast, merges matching days, and ends in
 * SuccessState or ErrorState. Permission calls update unitsState for the toggle and post one-shot
 * Event wrappers to dialogState. openMap emits a map event only after a successful load.
 */
package app.weather.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.PermissionsProvider
import app.transit.data.TimeProvider
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.WeatherData
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import mvi.Event
import result.Err
import result.Ok
import result.Result2
import result.ResultBuilder
import result.SilentError
import weather.Lifecycle
import weather.SunAndMoonProvider
import weather.WeatherRepository
import weather2.MonthForecastMapper

class WeatherViewModel(
    private val weatherProvider: WeatherRepository,
    private val weatherLocationName: String,
    private val timeProvider: TimeProvider,
    private val weatherSettings: Lifecycle,
    private val sunAndMoonDataProvider: SunAndMoonProvider,
    private val permissionsProvider: PermissionsProvider
) : ViewModel() {
    /**
     * Starts as LoadingState, and fetchWeatherData sets it back to LoadingState before each load.
     */
    private val _weatherState = MutableStateFlow<WeatherState>(WeatherState.LoadingState)
    val weatherState = _weatherState.asStateFlow()

    /**
     * Toggle state of the setting; it stays Loading until checkLocationPermission or a user action
     * settles it.
     */
    private val _unitsState = MutableStateFlow<NotificationState>(NotificationState.Loading)
    val unitsState = _unitsState.asStateFlow()

    /**
     * Event-wrapped so a map request is handled once. It stays null until openMap runs while the
     * forecast is loaded.
     */
    private val _locationState = MutableStateFlow<Event<MapEvent>?>(null)
    val locationState = _locationState.asStateFlow()

    /**
     * Null until a permission result or a dialog button sets it.
     */
    private val _dialogState = MutableStateFlow<Event<PermissionState>?>(null)
    val dialogState = _dialogState.asStateFlow()

    /**
     * fetchWeatherData only launches its coroutine and returns, so the permission check does not
     * wait for the weather.
     */
    init {
        fetchWeatherData()
        checkLocationPermission()
    }

    private fun fetchWeatherData() {
        _weatherState.value = WeatherState.LoadingState

        viewModelScope.launch {
            // async followed at once by await adds no concurrency; the coroutine suspends until
            // getWeather returns.
            val weatherResult = async { weatherProvider.getWeather() }.await()
            // Binds the weather data and pairs it with its month forecast; a failed bind yields the builder's error
            val builder = ResultBuilder<String>()
            val forecastResult: Result2<Pair<WeatherData, MonthForecastWeatherData?>, String> = try {
                val weather = with(builder) { weatherResult.getOrThrow() }
                // The mapper may return null, and that null is kept as the pair's second value.
                Ok(weather to MonthForecastMapper.toMonthForecast(weather))
            } catch (error: SilentError) {
                builder.error
            }
            // Month forecast days are replaced by the regular forecast's day with the same sunrise, if any
            val mergedResult: Result2<Pair<WeatherData, MonthForecastWeatherData?>, String> = when (forecastResult) {
                is Ok -> {
                    val (weather, monthForecast) = forecastResult.value
                    Ok(
                        if (monthForecast != null) {
                            // This requires nextDaysData to be non-null whenever a month forecast
                            // exists. Its list may still be null, and then every month day is kept
                            // unchanged.
                            val nextDays = weather.nextDaysData!!.list
                            // Example: a month day with sunrise S becomes the next-days entry
                            // whose sunrise is also S, and a day with no such entry stays as it
                            // was.
                            weather to monthForecast.copy(
                                daysData = monthForecast.daysData.map { day ->
                                    nextDays
                                        ?.find { entry -> entry.sunriseUnixTime == day.sunriseUnixTime }
                                        ?: day
                                }
                            )
                        } else {
                            weather to monthForecast
                        }
                    )
                }
                is Err -> forecastResult
            }
            if (mergedResult is Ok) {
                val (weatherData, dMonthForecastWeatherData) = mergedResult.value
                // This one time zone id serves both the sun and moon lookup and the state's
                // zoneId.
                val timeZone = weatherData.timeZone
                _weatherState.value = WeatherState.SuccessState(
                    weatherData = weatherData,
                    monthForecastWeatherData = dMonthForecastWeatherData,
                    weatherLocationName = weatherLocationName,
                    userUnits = weatherProvider.getUnits(),
                    nowInstant = timeProvider.currentInstant(),
                    sunAndMoonData = sunAndMoonDataProvider.getSunAndMoonData(
                        dateUtc = timeProvider.nowInZone("UTC").truncatedTo(java.time.temporal.ChronoUnit.DAYS),
                        lat = weatherData.latitude.toDouble(),
                        lng = weatherData.longitude.toDouble(),
                        timeZoneId = timeZone
                    ),
                    zoneId = timeZone
                )
            }
            if (mergedResult is Err) {
                // Only the error text is logged, and the screen receives the plain ErrorState.
                Logger.log("retrieveWeatherData: ${mergedResult.error}")
                _weatherState.value = WeatherState.ErrorState
            }
        }
    }

    private fun checkLocationPermission() {
        // The synchronous check comes first, and only a missing permission leads to a request.
        if (permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)) {
            // With permission already granted, the stored setting alone decides between Enabled
            // and Disabled.
            _unitsState.value = when (weatherSettings.isRunning()) {
                true -> NotificationState.Enabled(weatherLocationName)
                false -> NotificationState.Disabled
            }
        } else {
            viewModelScope.launch {
                // The request suspends until it is answered. A result other than Granted or Denied
                // leaves unitsState unchanged.
                permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.LocationPermission).let {
                    if (it == PermissionsProvider.PermissionState.Granted) {
                        _unitsState.value = NotificationState.Enabled(weatherLocationName)
                        // A fresh grant also starts the setting, while the already-granted branch
                        // above only reads it.
                        weatherSettings.start()
                    } else if (it == PermissionsProvider.PermissionState.Denied) {
                        _unitsState.value = NotificationState.Error
                    }
                }
            }
        }
    }

    /**
     * Requests the permission without checking isGranted first and never starts or stops the
     * setting. It only updates the toggle and posts a dialog event.
     */
    fun refreshLocationState() {
        viewModelScope.launch {
            permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.LocationPermission).let { state ->
                when (state) {
                    PermissionsProvider.PermissionState.Granted -> {
                        _unitsState.value = NotificationState.Enabled(weatherLocationName)
                        _dialogState.value = Event(PermissionState.Granted)
                    }
                    PermissionsProvider.PermissionState.Denied -> {
                        _unitsState.value = NotificationState.Error
                        _dialogState.value = Event(PermissionState.Rejected())
                    }
                }
            }
        }
    }

    /**
     * With permission, the toggle sets Enabled or Disabled and writes the setting; without it, a
     * grant enables the setting and shows Enabled at once.
     */
    fun onCheckedChanged(isChecked: Boolean) {

        if (permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)) {
            if (isChecked) {
                _unitsState.value = NotificationState.Enabled(weatherLocationName)
                weatherSettings.start()
                // Enabling also posts Granted, the same dialog value a fresh grant produces.
                _dialogState.value = Event(PermissionState.Granted)
            } else {
                _unitsState.value = NotificationState.Disabled
                weatherSettings.stop()
                // Turning the toggle off posts Unknown, the same value dismissDialog posts.
                _dialogState.value = Event(PermissionState.Unknown)
            }
        } else {
            // Permission is not granted
            viewModelScope.launch {
                // isChecked plays no part here. Any call without permission asks for it, and a
                // grant turns the setting on whatever the toggle's requested value was.
                permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.LocationPermission).let { state ->
                    when (state) {
                        PermissionsProvider.PermissionState.Granted -> {
                            _unitsState.value = NotificationState.Enabled(weatherLocationName)
                            weatherSettings.start()
                            _dialogState.value = Event(PermissionState.Granted)
                        }
                        PermissionsProvider.PermissionState.Denied -> {
                            _unitsState.value = NotificationState.Error
                            _dialogState.value = Event(PermissionState.Rejected())
                        }
                    }
                }
            }
        }
    }

    /** Opens the weather map at the forecast's point, once the forecast is loaded. */
    fun openMap() {
        // In any other weather state the call does nothing.
        val state = _weatherState.value as? WeatherState.SuccessState ?: return
        // The coordinates pass through as the forecast's strings, without parsing.
        _locationState.value = Event(MapEvent.OpenMap(state.weatherData.latitude, state.weatherData.longitude))
    }

    fun dismissDialog() {
        // Dismissing the dialog posts Unknown, replacing whatever dialog event came before.
        _dialogState.value = Event(PermissionState.Unknown)
    }

    /**
     * Confirming the dialog posts OpenSettings in place of the current dialog state.
     */
    fun confirmDialog() {
        _dialogState.value = Event(PermissionState.OpenSettings)
    }
}
