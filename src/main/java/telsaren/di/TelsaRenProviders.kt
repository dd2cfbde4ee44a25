/*
 * Declares the Koin bindings for the TelsaRen transit feature: HTTP-backed data sources,
 * formatters, config and a favorites repository as singletons, plus the view models that pull them
 * in through get(). The static-data and favorite bindings are looked up by the two qualifier
 * strings, so registration and lookup share one key. The stop and line view models and the context
 * store need a runtime argument that callers pass through parametersOf.
 */
package telsaren.di

import android.content.Context
import navigation.ContextBoundStore
import repositories.InterBusSupportRepository as TelsaRenSupportRepository
import app.telsaren.data.impl.ContextStoreImpl
import app.telsaren.ui.TelsaRenRemoteSource
import favorites.StopFavoriteRepositoryImpl
import app.telsaren.favorites.TelsaRenLinesViewModel
import app.telsaren.favorites.TelsaRenStopFavoritesViewModel
import app.telsaren.favorites.TelsaRenStopViewModel
import app.telsaren.favorites.LineMapViewModel
import app.telsaren.favorites.NearbyStopsViewModel
import app.telsaren.favorites.StopListViewModel
import app.transit.data.FavoritesRepository
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopFavorite
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.telsaren.ui.LineColorMapper
import app.telsaren.ui.TelsaRenTimesBinder
import app.telsaren.ui.TelsaRenUrlSource
import app.transit.data.TransitDataProvider
import binders.FavoriteStore
import config.InterBusConfig
import binders.LineTimesFormatter
import network.OkHttpClientProvider
import okhttp3.OkHttpClient

/**
 * Koin matches on type plus this qualifier, so every lookup must use this same constant.
 */
public val staticDataProviderName: String = "telsaRenStaticDataProvider"
public val stopFavoriteProviderName: String = "telsaRenStopFavoriteProvider"


// The static data provider and the stop favorite provider are bound below under these qualifiers.
public val telsaRenModule: Module =
    module {
        // Static stop and line files; the base URL is a setting so runs can point it at this machine.
        single<TransitDataProvider>(named(staticDataProviderName)) {
            // getProperty falls back to the given URL when no Koin property is set. This
            // OkHttpClient is a separate instance from the one given to InterBusConfig.
            TelsaRenUrlSource(OkHttpClientProvider(OkHttpClient(), getProperty("telsarenStaticDataUrl", "https://static-data.example/transit")))
        }

        // As a single, every get<FavoriteStore>() returns the same LineColorMapper.
        single<FavoriteStore> { LineColorMapper() }

        // Both arguments are resolved by type when this single is first requested, so their
        // definitions may come later in the module.
        single<LineTimesFormatter> { TelsaRenTimesBinder(get(), get()) }

        single { InterBusConfig(OkHttpClient()) }

        // The qualifier is what the view models use to pick this repository.
        single<FavoritesRepository<TelsaRenStopFavorite>>(named(stopFavoriteProviderName)) {
            StopFavoriteRepositoryImpl()
        }

        viewModel {
            TelsaRenLinesViewModel(get(named(staticDataProviderName)))
        }

        // The third argument is unqualified and is resolved by type alone.
        viewModel {
            TelsaRenStopFavoritesViewModel(
                get(named(staticDataProviderName)),
                get(named(stopFavoriteProviderName)),
                get(),
            )
        }

        // The stop id is passed as the first definition parameter.
        viewModel { (stopId: String) ->
            TelsaRenStopViewModel(
                stopId,
                get(named(staticDataProviderName)),
                get(),
                get(named(stopFavoriteProviderName)),
                get(),
            )
        }

        viewModel {
            NearbyStopsViewModel(get(named(staticDataProviderName)), get())
        }

        // The line id is passed as the first definition parameter.
        viewModel { (lineId: String) ->
            LineMapViewModel(lineId, get(named(staticDataProviderName)))
        }

        viewModel {
            StopListViewModel(get(named(staticDataProviderName)))
        }

        // Each request builds a new store around the Context passed in at that call.
        factory<ContextBoundStore> { (context: Context) ->
            ContextStoreImpl(context)
        }

        // androidContext() works only if the Koin start-up registered an Android context.
        single<TelsaRenSupportRepository> {
            TelsaRenRemoteSource(androidContext(), get(), get(), getProperty<String>("telsarenTimesUrl", "https://functions.example/telsaRenTimes"))
        }
    }
