/*
 * Declares the Koin module that wires the bus feature's presenters to their data sources. The
 * favorite repositories are singletons keyed by string qualifiers. Presenters and the navigator
 * are factories built anew on every request, and they take their view, plus a navigator for some,
 * as parameters from the caller. The static data provider, Authenticator, LocationProvider and
 * BusDataRepository are resolved but not declared here, so another loaded module must supply them
 * or creation fails.
 */
package app.bus.di

import android.content.Context
import com.alrofen.transit.bus.mvp.domain.entities.BusLineFavorite
import com.alrofen.transit.bus.mvp.domain.entities.BusStopFavorite
import com.alrofen.transit.bus.mvp.presenter.BusStopsMapsTabPresenter
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository
import app.transit.data.LocationProvider
import app.transit.data.NetworkStatusProvider
import favorites.firestore.BusLineNavigator
import favorites.firestore.FavoritesRepository
import favorites.firestore.FirestoreFavoriteRepository
import busdata.BusDataRepository
import navigation.Navigator
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.bus.presenter.BusLineDetailsPresenter
import app.bus.presenter.BusLineFavoritesPresenter
import app.bus.presenter.BusStopPresenter
import app.bus.presenter.BusStopsPresenter
import app.bus.presenter.StopListPresenter

/**
 * The qualifier names are kept private and exposed through the getters below, so every
 * registration and lookup uses the same string.
 */
private val stopFavoriteProviderName: String = "busStopFavoriteProvider"

private val lineFavoriteProviderName: String = "busLineFavoriteProvider"

private val staticDataProviderName: String = "busStaticDataProvider"

private val busModule: Module = module {
   // A new scheduling.TransformerProvider is created per lookup; BusStopPresenter and
   // BusLineFavoritesPresenter receive it as their transformerProvider.
   factory<NetworkStatusProvider> { scheduling.TransformerProvider() }
   // The Context must be passed by the caller, for example with parametersOf(context); resolving
   // Navigator without it fails.
   factory<Navigator> { (context: Context) ->
      BusLineNavigator(
         context = context
      )
   }
   // Both favorite repositories bind the same generic interface, and Koin keys definitions by
   // class without type arguments. The qualifier is what keeps the stop and line repositories
   // apart, so a lookup with the wrong name returns the other one.
   single<FavoriteRepository<BusStopFavorite>>(
      qualifier = named(name = getStopFavoriteProviderName())
   ) {
      FirestoreFavoriteRepository()
   }
   single<FavoriteRepository<BusLineFavorite>>(
      qualifier = named(name = getLineFavoriteProviderName())
   ) {
      FavoritesRepository()
   }
   // Parameters are destructured by position, so callers must pass the view first and the
   // navigator second.
   factory<StopListPresenter> { (view: StopListPresenter.StopListView, navigator: Navigator) ->
      StopListPresenter(
         view = view,
         navigator = navigator,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         )
      )
   }
   // This presenter shares the single stop-favorites instance with BusStopPresenter, so favorites
   // changed through one are held by the same object the other reads.
   factory<BusStopsPresenter> { (view: BusStopsPresenter.BusStopsView) ->
      BusStopsPresenter(
         view = view,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         ),
         busStopFavoritesProvider = get<FavoriteRepository<BusStopFavorite>>(
            qualifier = named(name = getStopFavoriteProviderName())
         ),
         authenticator = get<Authenticator>()
      )
   }
   factory<BusStopPresenter> { (view: BusStopPresenter.StopTimesView) ->
      BusStopPresenter(
         view = view,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         ),
         busStopFavoritesProvider = get<FavoriteRepository<BusStopFavorite>>(
            qualifier = named(name = getStopFavoriteProviderName())
         ),
         transformerProvider = get<NetworkStatusProvider>(),
         authenticator = get<Authenticator>(),
         busRealTimeDataProvider = get<BusDataRepository>()
      )
   }
   // Uses the single line-favorites instance, which BusLineDetailsPresenter also receives.
   factory<BusLineFavoritesPresenter> { (view: BusLineFavoritesPresenter.View) ->
      BusLineFavoritesPresenter(
         view = view,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         ),
         busLineFavoritesProvider = get<FavoriteRepository<BusLineFavorite>>(
            qualifier = named(name = getLineFavoriteProviderName())
         ),
         transformerProvider = get<NetworkStatusProvider>(),
         authenticator = get<Authenticator>()
      )
   }
   factory<BusLineDetailsPresenter> { (view: BusLineDetailsPresenter.BusLineDetailsView) ->
      BusLineDetailsPresenter(
         view = view,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         ),
         busLineFavoritesProvider = get<FavoriteRepository<BusLineFavorite>>(
            qualifier = named(name = getLineFavoriteProviderName())
         ),
         authenticator = get<Authenticator>()
      )
   }
   // The navigator comes from the caller's parameters, not from the Navigator factory above.
   factory<BusStopsMapsTabPresenter> { (view: BusStopsMapsTabPresenter.BusStopsMapsTabView, navigator: Navigator) ->
      BusStopsMapsTabPresenter(
         view = view,
         navigator = navigator,
         busStaticDataProvider = get<BusStaticDataProvider>(
            qualifier = named(name = getStaticDataProviderName())
         ),
         locationProvider = get<LocationProvider>()
      )
   }
}

/**
 * Other modules can call these getters to register or resolve definitions under the same
 * qualifiers.
 */
fun getStopFavoriteProviderName(): String = stopFavoriteProviderName

fun getLineFavoriteProviderName(): String = lineFavoriteProviderName

fun getStaticDataProviderName(): String = staticDataProviderName

/**
 * The module must be loaded into Koin before any of these definitions can be resolved.
 */
public fun getBusModule(): Module = busModule
