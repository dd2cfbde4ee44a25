/*
 * Wires the tram stop repository, one shared favourites store and three presenters whose views are
 * passed as Koin parameters. The line map presenter builds its own tram config from the app
 * context instead of resolving one.
 */
package app.tram

import app.favorites2.FavoriteRepository
import app.favorites2.TramStopRepository
import app.favorites2.TramTransitConfig
import app.transit.data.FavoriteRepository as FavoriteRepositoryContract
import com.alrofen.transit.tram.mvp.domain.entities.TramStopFavorite
import contract.TramProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import scheduling.TransformerProvider

/**
 * Bindings of the tram section. Koin property "tramRealTimeBaseUrl" (optional) is the base URL of
 * the tram real-time server, ending in "/".
 */
val tramModule = module {
    // When the property is unset, the built-in default URL is used.
    single<TramProvider> {
        TramStopRepository(
            androidContext(),
            getProperty(
                "tramRealTimeBaseUrl",
                "http://www.zaragoza.es/sede/servicio/urbanismo-infraestructuras/transporte-urbano/parada-tranvia/",
            ),
        )
    }
    // Bound under the contract type, so every get() for FavoriteRepository<TramStopFavorite>
    // receives this one instance.
    single<FavoriteRepositoryContract<TramStopFavorite>> { FavoriteRepository() }
    factory { TransformerProvider() }
    factory { (view: TramStopFavoritesPresenter.TramStopsView) ->
        TramStopFavoritesPresenter(view, get(), get(), get(), get())
    }
    factory { (view: LineMapPresenter.LineMapView) -> LineMapPresenter(view, TramTransitConfig(androidContext())) }
    // Only the view comes from parameters; the provider, authenticator and favourites store are
    // resolved by type in constructor order.
    factory { (view: TramStopLineTimesPresenter.View) ->
        TramStopLineTimesPresenter(view, get(), get(), get())
    }
}
