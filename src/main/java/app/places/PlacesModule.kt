/*
 * Wires the places, directions and planner services into one Koin module, with endpoints, keys and
 * planner defaults drawn from Koin properties. buildConfigMap flattens a PlannerConfig plus the
 * URL and key into the string map those definitions read, so the map must be registered before any
 * definition resolves. PlannerConfig is rebuilt from that map and injected into the ViewModel.
 */
package app.places

import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import app.planner.PlannerConfig
import app.directions.DirectionsRepository
import app.directions.LanguageProvider
import app.directions.PlacesSetup
import app.directions.ReverseGeocoder
import app.location.ReverseGeocoder as AndroidReverseGeocoder
import app.location.DeviceLanguage
import app.location.DirectionsClient
import app.location.PlacesInitializer
import quavira.QuaviRaViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every property key read here must match a key written by buildConfigMap. A key that is absent
 * makes getProperty fail when the definition is built.
 */
val module: Module = module {

    // Places SDK initializer, created eagerly when the module loads
    single<PlacesSetup>(createdAtStart = true) {
        // Because createdAtStart is true, the initializer is built when Koin starts, so a missing
        // API key property fails at startup rather than on first use.
        PlacesInitializer(
            context = androidContext(),
            apiKey = getProperty("backend_places_public_api_key")
        )
    }

    // Directions client
    single<DirectionsRepository> {
        // The authenticator is resolved by type from the Koin graph, and resolution fails if no
        // definition of that type is loaded.
        DirectionsClient(
            context = androidContext(),
            baseUrl = getProperty("backend_url"),
            authenticator = get(),
            false
        )
    }

    // Multi-planner ViewModel
    viewModel<QuaviRaViewModel> {
        // Each argument is resolved by type: configuration gets the PlannerConfig single, and
        // langProvider gets a new DeviceLanguage, since that binding is a factory.
        QuaviRaViewModel(
            quaviRaProvider = get(),
            permissionsProvider = get(),
            geocoderProvider = get(),
            locationProvider = get(),
            langProvider = get(),
            configuration = get()
        )
    }

    // Planner configuration — language, country, default location, search bounds
    single<PlannerConfig> {
        val lang = getProperty<String>("default_lang")
        PlannerConfig(
            language = lang,
            country = getProperty("default_country"),
            locationBias = GeoPoint(
                lat = (getPropertyOrNull<String>("default_lat") as String).toDouble(),
                lng = (getPropertyOrNull<String>("default_lng") as String).toDouble()
            ),
            cfgBounds = Bounds(
                neLat = getProperty("bounds_north_lat"),
                neLng = getProperty("bounds_east_lng"),
                swLat = getProperty("bounds_south_lat"),
                swLng = getProperty("bounds_west_lng")
            )
        )
    }

    // The import alias binds the location package's Android class under the directions package's
    // ReverseGeocoder type.
    single<ReverseGeocoder> { AndroidReverseGeocoder(context = androidContext()) }

    // Language provider
    factory<LanguageProvider> { DeviceLanguage() }
}

/** Builds the Koin property map read by the definitions in [module]. */
fun buildConfigMap(
    url: String,
    backendPublicApiKey: String,
    configuration: PlannerConfig
): Map<String, String> = mapOf(
    "backend_url" to url,
    "backend_places_public_api_key" to backendPublicApiKey,
    "default_lat" to configuration.locationBias.lat.toString(),
    "default_lng" to configuration.locationBias.lng.toString(),
    "default_lang" to configuration.language,
    "default_country" to configuration.country,
    "bounds_north_lat" to configuration.cfgBounds.neLat,
    "bounds_south_lat" to configuration.cfgBounds.swLat,
    "bounds_east_lng" to configuration.cfgBounds.neLng,
    "bounds_west_lng" to configuration.cfgBounds.swLng
)
