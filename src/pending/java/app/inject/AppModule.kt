package app.inject

import android.content.Context
import adpolicy.AdUnitIdProvider
import ads.AdsConfigurationProvider
import adsconfig.ConfigPreferences
import adsconfig.ConfigStore
import adsconfig.PrefsStore
import adsconfig.RemoteConfigProvider
import ads2.AdsConfigProvider
import adsimpl.ConfigPreferencesImpl
import adsimpl.ConfigStoreImpl
import adsimpl.DefaultComposableContent
import adsimpl.PrefsStoreImpl
import adsimpl.RemoteConfigProviderImpl
import app.welrinia.BikeStationRepository
import app.bus.di.getStaticDataProviderName
import app.home.AuthViewModel
import app.home.HomeViewModel
import app.home.MainViewModel
import app.home.RatingsViewModel
import app.telsaren.favorites.FavoriteStore
import app.telsaren.favorites.LineTimesFormatter
import app.telsaren.favorites.WidgetUpdater
import app.telsaren.ui.TelsaRenUrlSource
import app.telsaren.support.TelsaRenSupportRepository
import app.telsaren.ui.TelsaRenFavoriteStore
import app.telsaren.ui.TelsaRenRemoteSource
import app.telsaren.ui.TelsaRenSupportRepositoryImpl
import app.telsaren.ui.TelsaRenTimesBinder
import app.telsaren.ui.TelsaRenWidgetUpdater
import app.transit.data.BusStaticDataProvider
import app.transit.data.TelsaRenDataProvider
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
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.BikeProvider2
import favorites.firestore.LineIndexLookup
import favorites.firestore.LineLabelBinder
import favorites.firestore.TimesItemBinder
import telsaren.di.getStaticDataProviderName as getTelsaRenStaticDataProviderName
import news.ComposableContent
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.binds
import org.koin.dsl.module
import privacy.ConsentSource
import tabs.TabSelectionPresenter
import weather.WeatherPreferences

val appModule = module {

    // Created when Koin starts, so the settings in createFirestore are applied before any other
    // code can use Firestore.
    single(createdAtStart = true) { createFirestore() }

    // One eager instance serves both RemoteConfigProvider and AdUnitIdProvider lookups.
    single<RemoteConfigProvider>(createdAtStart = true) {
        val rc = FirebaseRemoteConfig.getInstance()
        RemoteConfigProviderImpl(rc)
    } binds arrayOf(AdUnitIdProvider::class)

    // Each lookup makes a new instance, and the Context must be passed with parametersOf.
    factory<ConfigPreferences> { (c: Context) -> ConfigPreferencesImpl(c) }

    // Callers pass the two parameters in this order; the other arguments, including the named GDPR
    // provider, come from the graph.
    factory { (settingsContract: ConsentSource.Factory, prefs: ConfigPreferences) ->
        ConsentSource(
            settingsContract,
            prefs,
            get(named("GDPR_REMOTE_PROVIDER")),
            get(),
            get(),
            get(),
            get(),
        )
    }

    // ConfigPreferences is a factory that needs the Context as its parameter
    factory<ConfigStore> { (c: Context) ->
        ConfigStoreImpl(get { parametersOf(c) })
    }

    viewModel { RatingsViewModel(get()) }

    viewModel { AuthViewModel(get()) }

    viewModel { HomeViewModel(get(), get(), get(), get(), get(), get()) }

    // A single SharedPreferences file and one shared editor back both PrefsStore and
    // WeatherPreferences.
    single<PrefsStore> {
        val preferences = androidContext().getSharedPreferences("ZGZ_PREFS", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        PrefsStoreImpl(preferences, editor)
    } binds arrayOf(PrefsStore::class, WeatherPreferences::class)

    single<AdsConfigurationProvider> {
        AdsConfigProvider(get(), get(named("GDPR_REMOTE_PROVIDER")), get())
    }

    // The qualifier comes from the same function used at lookup, so the two names always match.
    single<BusStaticDataProvider>(named(getStaticDataProviderName())) {
        BusResourceProvider(androidContext())
    }

    single<BusDataRepository> {
        BusStopRealTimeRepository(get(named(getStaticDataProviderName())))
    }

    single<LineIndexLookup> { LineColorMapper() }

    single<LineLabelBinder> { LineBadgeRenderer(get()) }

    single<TimesItemBinder> { BusTimeRowBinder(get()) }

    factory { (tabView: TabSelectionPresenter.TabView) -> TabSelectionPresenter(tabView) }

    single { TelsaRenUrlSource(androidContext(), "https://static-data.example/transit") }

    // Lookups of this provider must use the same qualifier or resolution fails.
    single<TelsaRenDataProvider>(named(getTelsaRenStaticDataProviderName())) {
        TelsaRenRemoteSource(get())
    }

    single<TelsaRenSupportRepository> { TelsaRenSupportRepositoryImpl(get(), get(), get()) }

    single<LineTimesFormatter> { TelsaRenTimesBinder(get(), get()) }

    single<WidgetUpdater> { TelsaRenWidgetUpdater(get()) }

    single<FavoriteStore> { TelsaRenFavoriteStore() }

    viewModel { MainViewModel() }

    factory<ComposableContent> { DefaultComposableContent() }

    single<BikeStationRepository> { BikeProvider2(androidContext(), false) }

    // A plain String bean, so it can only be found through this name qualifier.
    single(named(BikeServiceNames.BIKE_SERVICE_NAME)) { "Bizi" }

    // Constructor arguments are resolved from the graph by type.
    viewModelOf(::TabViewModel)
}

fun createFirestore(): FirebaseFirestore {
    val firestore = FirebaseFirestore.getInstance()
    val settings = FirebaseFirestoreSettings.Builder().build()
    // Firestore only accepts new settings before the instance is first used, so this must stay
    // ahead of any read or write.
    firestore.firestoreSettings = settings
    return firestore
}
