package app.weather.di

import app.ui.rating.RatingPresenter
import app.weather.WeatherRepository as WeatherRepositoryImpl
import app.weather.WeatherTileSource
import app.weather.ui.HomeViewModel
import app.weather.ui.MapViewModel
import app.weather.ui.WeatherViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import weather.SunAndMoonCalculator
import weather.SunAndMoonProvider
import weather.WeatherRepository

/**
 * Provides [RatingPresenter], weather, sun & moon, and location-related bindings.
 *
 * Requires the following properties to be registered before resolving weather bindings:
 * - `weather_location_name` — human-readable location label
 * - `weather_default_lat` — default latitude string
 * - `weather_default_lng` — default longitude string
 * - `weather_default_app_id` — weather service app id
 *   (also provides the `weather_app_id` binding)
 * - `weather_base_url` — base URL of the weather server, ending in `/`
 */
val weatherModule: Module = module {
  // A new presenter is made on each resolution. Callers must pass `RatingPresenter.Arguments` as a
  // parameter.
  factory { (arguments: RatingPresenter.RatingView) ->
    RatingPresenter(arguments, get())
  }

  single<SunAndMoonProvider> {
    SunAndMoonCalculator()
  }

  // Properties are read once, on first resolution. Registering them later does not change this
  // instance.
  single<WeatherRepository> {
    WeatherRepositoryImpl(
      context = androidContext(),
      authenticator = get(),
      appId = getProperty("weather_default_app_id"),
      lat = getProperty("weather_default_lat"),
      lng = getProperty("weather_default_lng"),
      baseUrl = getProperty("weather_base_url")
    )
  }

  viewModel {
    WeatherViewModel(
      weatherProvider = get(),
      weatherLocationName = getProperty("weather_location_name"),
      timeProvider = get(),
      weatherSettings = get(),
      sunAndMoonDataProvider = get(),
      permissionsProvider = get()
    )
  }

  viewModel {
    HomeViewModel(weatherProvider = get())
  }

  viewModel {
    MapViewModel(timeProvider = get())
  }

  // The qualifier keeps this client apart from any unqualified `OkHttpClient`. It must be
  // requested by name.
  single<OkHttpClient>(named("weather_tiles_client")) {
    WeatherTileSource.createHttpClient(androidContext())
  }

  single<String>(named("weather_app_id")) {
    // Unlike the repository binding, this one still resolves when `weather_default_app_id` is
    // absent, because the literal default is returned instead of Koin throwing.
    getProperty("weather_default_app_id", "YOUR_APP_ID")
  }
}

/** Builds the properties read by [weatherModule]. */
fun buildParams(
  weatherLocationName: String,
  lat: String,
  lng: String,
  appId: String,
  baseUrl: String
): Map<String, String> = mapOf(
  "weather_location_name" to weatherLocationName,
  "weather_default_lat" to lat,
  "weather_default_lng" to lng,
  "weather_default_app_id" to appId,
  "weather_base_url" to baseUrl
)
