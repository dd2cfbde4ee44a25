/*
 * Wires the lorlazo feature into Koin through a single module. Presenters, the widget factory,
 * view models and the theme provider are factories or view models built per request, while static
 * data, favorites, timetable and remote sources are singletons. Presenters and the widget factory
 * get their view or Intent as an injection parameter and resolve everything else from the graph,
 * with string qualifiers choosing between bindings of the same type. The GTFS base URL and the
 * "use_flavor_prefix" flag are read as Koin properties with no default, and buildGtfsParams builds
 * the map of both, so those properties need to be loaded before the first singleton that reads
 * them is resolved.
 */
package lorlazo.di

import android.content.Intent
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import com.alrofen.transit.lorlazo.lib.ui.widget.LorlazoRealTimeWidgetFactory
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledFavorite
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoStopFavorite
import app.transit.data.FavoriteRepository
import app.transit.data.BusStaticDataProvider as StaticDataProvider
import favorites.firestore2.LorlazoFixedResources
import favorites.firestore2.LorlazoResourceIds
import favorites.firestore2.LorlazoThemeProvider
import favorites.firestore2.FirestoreFavoriteRepository
import favorites.firestore2.FirestoreFavoritesRepository
import favorites.firestore2.RealTimeWidgetStore
import favorites.firestore2.ScheduleRepository
import transit.realtime.ComposableContent
import transit.realtime.ScheduledInfoRepository
import java.util.Locale
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.lorlazo.presenter.LorlazoFavoritesPresenter
import app.lorlazo.presenter.LorlazoScheduledPresenter
import app.lorlazo.presenter.LorlazoWidgetStopPresenter
import app.lorlazo.presenter.ScheduledStatePresenter
import app.lorlazo.remote.LorlazoStopsRemoteSource
import app.lorlazo.remote.RealTimesRemoteSource
import app.lorlazo.remote.ScheduledTimesRepository
import app.providers.FavoritesProvider
import repository.CercaniasStopsProvider
import repository.RealTimesRepository
import repository.UiSettingsWrapper
import app.favorites.StopDetailViewModel
import app.favorites.StopFavoritesViewModel

/**
 * Qualifier names like this one let two bindings of the same type, such as the stop and scheduled
 * favorite repositories, sit side by side in the module.
 */
val stopFavoriteProviderKey = "lorlazoStopFavoriteProvider"

val scheduledFavoriteProviderKey = "lorlazoScheduledFavoriteProvider"

val realTimeStaticDataProviderKey = "lorlazoRealTimeStaticDataProvider"

val scheduledStaticDataProviderKey = "lorlazoScheduledStaticDataProvider"

/**
 * Property key, not a qualifier: buildGtfsParams writes it, and each of the three remote sources
 * reads it when it is created.
 */
val gtfsBaseUrlKey = "lorlazoGtfsBaseUrl"

/**
 * Koin property with the base URL of the rail timetable servlet (…/cer/HorariosServlet); the
 * operator's host when unset.
 */
val timetableBaseUrlKey = "lorlazoTimetableBaseUrl"

/**
 * Boolean.toString gives "true" or "false", which String.toBoolean reads back at the repository
 * bindings; buildGtfsParams(true, url) yields "use_flavor_prefix" mapped to "true", so both
 * favorite repositories get true.
 */
fun buildGtfsParams(useFlavorPrefix: Boolean, lorlazoGtfsUrl: String): Map<String, String> {
    return mapOf(
        "use_flavor_prefix" to useFlavorPrefix.toString(),
        gtfsBaseUrlKey to lorlazoGtfsUrl,
    )
}

val lorlazoModule = module {

    // The caller passes the view with parametersOf. The two scheduled presenters take the
    // scheduled static data qualifier, while the widget stop presenter takes the real-time one.
    factory { (view: LorlazoScheduledPresenter.LorlazoScheduledView) ->
        LorlazoScheduledPresenter(
            view = view,
            authenticator = get(),
            lorlazoStaticDataProvider = get(named(scheduledStaticDataProviderKey)),
            lorlazoScheduledFavoritesProvider = get(named(scheduledFavoriteProviderKey)),
            lorlazoScheduledDataProvider = get(),
        )
    }

    factory { (view: LorlazoFavoritesPresenter.LorlazoFavoritesView) ->
        LorlazoFavoritesPresenter(
            view = view,
            authenticator = get(),
            lorlazoStaticDataProvider = get(named(scheduledStaticDataProviderKey)),
            lorlazoScheduledFavoritesProvider = get(named(scheduledFavoriteProviderKey)),
            transformerProvider = get(),
            timeProvider = get(),
        )
    }

    factory { (view: ScheduledStatePresenter.ScheduledStateView) ->
        ScheduledStatePresenter(
            view = view,
        )
    }

    factory { (view: LorlazoWidgetStopPresenter.LorlazoWidgetStopView) ->
        LorlazoWidgetStopPresenter(
            view = view,
            lorlazoStaticDataProvider = get(named(realTimeStaticDataProviderKey)),
            lorlazoRealTimeRealTimeWidgetProvider = get()
        )
    }

    // A new widget factory is made for each Intent passed in, so each one keeps only its own
    // Intent.
    factory { (intent: Intent) ->
        LorlazoRealTimeWidgetFactory(
            context = androidContext(),
            intent = intent,
            lorlazoStopSimpleRealTimesProvider = get(),
            timeProvider = get(),
        )
    }

    // Both StaticDataProvider singletons live under separate qualifiers; an unqualified get() of
    // that type would find neither.
    single<StaticDataProvider>(named(scheduledStaticDataProviderKey)) {
        LorlazoFixedResources(androidContext())
    }

    single<StaticDataProvider>(named(realTimeStaticDataProviderKey)) {
        // Flavors whose name contains "madrid" use a separate static data provider
        if ("cercaZaragoza".lowercase(Locale.ROOT).contains("madrid")) {
            LorlazoResourceIds(androidContext())
        } else {
            LorlazoFixedResources(androidContext())
        }
    }

    single<ScheduledInfoRepository> { ScheduleRepository(androidContext(), getProperty(timetableBaseUrlKey, "https://horarios.renfe.com")) }

    single<FavoriteRepository<LorlazoStopFavorite>>(named(stopFavoriteProviderKey)) {
        // The property string is parsed on each creation; anything other than a case-insensitive
        // "true" gives false.
        FirestoreFavoriteRepository(getProperty<String>("use_flavor_prefix").toBoolean())
    }
    single<FavoriteRepository<LorlazoScheduledFavorite>>(named(scheduledFavoriteProviderKey)) {
        FirestoreFavoritesRepository(getProperty<String>("use_flavor_prefix").toBoolean())
    }
    single<transit.realtime.RealTimeWidgetStore> { RealTimeWidgetStore(androidContext()) }

    // All three remote sources share the same base URL property and a trailing false; each is
    // resolved once and then reused.
    single<CercaniasStopsProvider> {
        LorlazoStopsRemoteSource(androidContext(), get(), getProperty<String>(gtfsBaseUrlKey), false)
    }
    single<RealTimesRepository> {
        RealTimesRemoteSource(androidContext(), get(), getProperty<String>(gtfsBaseUrlKey), false)
    }
    single<UiSettingsWrapper> {
        ScheduledTimesRepository(androidContext(), get(), getProperty<String>(gtfsBaseUrlKey), false)
    }
    // Fully qualified because a class of the same simple name is imported from another package for
    // the scheduled favorites binding.
    single<FavoritesProvider> { app.realtime.FirestoreFavoritesRepository(get()) }

    // Presentation layer: ViewModels
    viewModel { StopFavoritesViewModel(get(), get(), get()) }
    // The stop data comes from the caller as a parameter, and the five other arguments are
    // resolved by type.
    viewModel { (data: UnivStopWithRoutesData) ->
        StopDetailViewModel(data, get(), get(), get(), get(), get())
    }

    // A factory, so each request builds a fresh LorlazoThemeProvider.
    factory<ComposableContent> { LorlazoThemeProvider() }
}
