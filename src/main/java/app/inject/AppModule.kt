/*
 * Wires the app's services, repositories and view models into one Koin module. Firestore and the
 * remote-config ad unit provider are built as soon as Koin starts; every other single is built on
 * first request and then shared. Qualifiers connect the parts: the consent manager named
 * "GDPR_REMOTE_PROVIDER" is shared by the GDPR view model and the ads configuration, and each
 * static-data provider is looked up under the same name it is registered with. Definitions that
 * take a Context must be requested with parametersOf. The properties "update_base_url" and
 * "telsarenStaticDataUrl" have no default, so they must be loaded before those singles are
 * resolved.
 */
package app.inject

import android.content.Context
import ads2.DeepLinkHandler
import navigation.DeepLinkReceiver
import requester.ConsentRequester
import adunits.AdUnitIdProvider
import adsconfig.AdsConfigurationProvider
import adunits.AdUnitIdProvider as RemoteConfigProvider
import ads2.AdsConfigProvider
import app.news.dependencies.DefaultNewsThemeProvider as DefaultComposableContent
import ads2.AdUnitIdProvider as RemoteConfigProviderImpl
import app.welrinia.BikeStationRepository
import app.bus.di.getStaticDataProviderName
import app.home.AuthViewModel
import app.weather.ui.WeatherViewModel as HomeViewModel
import app.home.RatingsViewModel
import app.home.TabViewModel as MainViewModel
import app.weather.NotificationPrefs as PrefsStore
import app.weather.NotificationPrefs as PrefsStoreImpl
import weather.Lifecycle as WeatherPreferences
import app.home.WeatherViewModel
import app.auth.PlayServicesChecker
import app.transit.data.PlayServicesAvailability
import home.LoadingViewModel
import com.alrofen.common.updater.mvp.domain.UpdateInfoSource
import app.auth.ClockSource
import app.auth.FirebaseAuthRepository
import app.auth.LocationSource
import app.auth.PermissionRequester
import app.gdpr2.GdprConsentViewModel
import app.transit.data.Authenticator
import app.transit.data.LocationProvider
import app.transit.data.PermissionsProvider
import app.transit.data.TimeProvider
import consent.FirestoreConsentRepository
import domain.ConsentManager
import binders.FavoriteStore
import binders.LineTimesFormatter
import app.telsaren.ui.TelsaRenUrlSource
import app.telsaren.ui.LineColorMapper as TelsaRenFavoriteStore
import network.OkHttpClientProvider
import okhttp3.OkHttpClient
import app.telsaren.ui.TelsaRenTimesBinder
import app.telsaren.ui.TelsaRenWidgetUpdater
import binders.WidgetUpdater
import preferences.InterBusRepositoryImpl
import app.transit.data.BusStaticDataProvider
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import app.ui.tabs.TabViewModel
import bikes.BikeServiceNames
import bus.BusResourceProvider
import bus.BusStopRealTimeRepository
import bus.BusTimeRowBinder
import bus.LineBadgeRenderer
import bus.LineColorMapper
import busdata.BusDataRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.AppConfig
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import favorites.firestore.LineIndexLookup
import favorites.firestore.LineLabelBinder
import favorites.firestore.TimesItemBinder
import telsaren.di.staticDataProviderName as telsaRenStaticDataProviderName
import news.ComposableContent
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.binds
import org.koin.dsl.module
import app.tram.TabSelectionPresenter

val appModule = module {

    // Built at start so that createFirestore applies its settings before anything else touches
    // Firestore. Firestore rejects settings changes once the instance is in use.
    single(createdAtStart = true) { createFirestore() }

    // Wraps the shared remote config instance together with the test-ads flag. The result resolves
    // under the adunits.AdUnitIdProvider type, which RemoteConfigProvider aliases.
    single<RemoteConfigProvider>(createdAtStart = true) {
        val rc = FirebaseRemoteConfig.getInstance()
        RemoteConfigProviderImpl(rc, AppConfig.SHOW_TEST_ADS)
    } binds arrayOf(AdUnitIdProvider::class)

    viewModel { RatingsViewModel(get()) }

    viewModel { LoadingViewModel(get(), get()) }

    // The base URL comes from the Koin property "update_base_url". Resolving this single without
    // that property fails.
    single { UpdateInfoSource(androidContext(), getProperty("update_base_url")) }

    single<Authenticator> { FirebaseAuthRepository(androidContext(), get()) }

    single<TimeProvider> { ClockSource() }

    single<LocationProvider> { LocationSource(androidContext()) }

    single<PermissionsProvider> { PermissionRequester(androidContext()) }

    // The consent records in Firestore, under the name the ads configuration looks up.
    single<ConsentManager>(named("GDPR_REMOTE_PROVIDER")) {
        FirestoreConsentRepository(get(), get(), androidContext())
    }

    // The consent manager must be fetched by its qualifier, because it is registered only under
    // that name.
    viewModel { GdprConsentViewModel(get(), get(named("GDPR_REMOTE_PROVIDER"))) }

    single<PlayServicesAvailability> { PlayServicesChecker(androidContext()) }

    // The home screen's section buttons open their activities from the given Context.
    factory { (context: Context) -> WeatherViewModel(context) }

    viewModel { AuthViewModel(get()) }

    // Koin fills all six arguments by their declared parameter types, so each of those types needs
    // a definition in some loaded module.
    viewModel { HomeViewModel(get(), get(), get(), get(), get(), get()) }

    // One SharedPreferences file and one editor, created once and shared by every user of this
    // single.
    single<PrefsStore> {
        val preferences = androidContext().getSharedPreferences("ZGZ_PREFS", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        PrefsStoreImpl(preferences, editor)
    } binds arrayOf(PrefsStore::class, WeatherPreferences::class)

    single<AdsConfigurationProvider> {
        // Uses the same qualified consent manager as the GDPR view model, so both see one consent
        // state.
        AdsConfigProvider(get(), get(named("GDPR_REMOTE_PROVIDER")), get())
    }

    // Registered under the name from getStaticDataProviderName(). The bus repository below fetches
    // it by that same name, so the two must stay in sync.
    single<BusStaticDataProvider>(named(getStaticDataProviderName())) {
        BusResourceProvider(androidContext())
    }

    // Koin property "busRealTimeBaseUrl" (optional): base URL of the bus real-time server, ending in "/".
    single<BusDataRepository> {
        BusStopRealTimeRepository(
            get(named(getStaticDataProviderName())),
            getProperty(
                "busRealTimeBaseUrl",
                "http://www.zaragoza.es/sede/servicio/urbanismo-infraestructuras/transporte-urbano/poste-autobus/",
            ),
        )
    }

    single<LineIndexLookup> { LineColorMapper() }

    single<LineLabelBinder> { LineBadgeRenderer(get()) }

    single<TimesItemBinder> { BusTimeRowBinder(get()) }

    factory { (tabView: TabSelectionPresenter.TabView) -> TabSelectionPresenter(tabView) }

    // Builds a new OkHttpClient once, because this is a single. The URL comes from
    // "telsarenStaticDataUrl", which has no default.
    single { TelsaRenUrlSource(OkHttpClientProvider(OkHttpClient(), getProperty("telsarenStaticDataUrl"))) }

    // Returns the TelsaRenUrlSource single under the TelsaRen qualifier, so the URL source and the
    // data provider are one object.
    single<TelsaRenDataProvider>(named(telsaRenStaticDataProviderName)) {
        get<TelsaRenUrlSource>()
    }

    single<LineTimesFormatter> { TelsaRenTimesBinder(get(), get()) }

    single<FavoriteStore> { TelsaRenFavoriteStore() }

    single<WidgetUpdater> { TelsaRenWidgetUpdater(get()) }

    viewModel { MainViewModel() }

    // The stop of each TelsaRen widget.
    single { InterBusRepositoryImpl(androidContext()) }

    // A factory, so every request gets a new instance.
    factory<ComposableContent> { DefaultComposableContent() }

    single<BikeStationRepository> { BikeProvider2(androidContext(), false) }

    // A plain string value, resolved by the BIKE_SERVICE_NAME qualifier.
    single(named(BikeServiceNames.BIKE_SERVICE_NAME)) { "Bizi" }

    // Koin resolves each TabViewModel constructor argument with get().
    viewModelOf(::TabViewModel)

    // Deep links open their screens from the given Context, through the navigator.
    factory<DeepLinkReceiver> { (context: Context) -> DeepLinkHandler(get { parametersOf(context) }) }

    // The consent form (ConsentActivity) and the status check, as p5.gdprModule binds them.
    single<ConsentRequester> { consent.ConsentManager(androidContext()) }
}

/**
 * Sets a freshly built default settings object on the shared instance and returns that instance.
 * The appModule single calls this once at start, before any other Firestore call.
 */
fun createFirestore(): FirebaseFirestore {
    val firestore = FirebaseFirestore.getInstance()
    val settings = FirebaseFirestoreSettings.Builder().build()
    firestore.firestoreSettings = settings
    return firestore
}
