package univ.di

import app.auth.AppSettings
import app.nearby.stops.GarlaLioEventsViewModel
import app.nearby.stops.RouteShapesViewModel
import app.nearby.stops.StopFavoritesViewModel
import app.nearby.stops.StopRoutesTimesViewModel
import app.realtime.CacheImageRealTimesApi
import app.realtime.ElementsContainerClient
import app.realtime.StopRoutesScheduleClient
import app.realtime.RouteImageRenderer
import app.realtime.RoutePostersClient
import app.realtime.RouteRepository
import app.realtime.StopRealTimesApi
import app.univ.repository.ElementsRepository
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import providers.ConfigurationsProvider
import okhttp3.OkHttpClient
import providers.RepositoryStore
import providers.RouteTripPostersProvider
import providers.ScheduleRepository
import providers.StaticDataProvider
import providers.StopRoutesRealTimesImageProvider
import providers.StopRoutesRealTimesProvider
import providers.UnivConfigurationsProvider
import providers.UserWidgetsProvider
import univ.widget.UserWidgetsStore

/**
 * The generic transit module: its configurations, the univ server's clients (base URL: property
 * "univ_base_url"), the cached static data, the widgets' stops and the screens' view models.
 */
val univModule = module {
    single<ConfigurationsProvider> { UnivConfigurationsProvider() }
    single<ElementsRepository> { ElementsContainerClient(androidContext(), getProperty("univ_base_url"), get(), get()) }
    single<StaticDataProvider> { RouteRepository(get()) }
    single<ScheduleRepository> { StopRoutesScheduleClient(androidContext(), getProperty("univ_base_url"), get(), get()) }
    single<StopRoutesRealTimesProvider> { StopRealTimesApi(androidContext(), getProperty("univ_base_url"), get(), get()) }
    single<StopRoutesRealTimesImageProvider> { CacheImageRealTimesApi(androidContext(), getProperty("univ_base_url"), get(), get()) }
    single<RepositoryStore> { RouteImageRenderer(androidContext(), get()) }
    single<UserWidgetsProvider> { UserWidgetsStore(androidContext()) }
    single<RouteTripPostersProvider> { RoutePostersClient(getProperty("univ_base_url")) }
    single { AppSettings(OkHttpClient()) }

    viewModel { (uiStop: UnivUiStop) ->
        StopRoutesTimesViewModel(uiStop, get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    viewModel { (configList: List<UnivAgencyAndType>) -> StopFavoritesViewModel(configList, get(), get(), get(), get()) }
    viewModel { GarlaLioEventsViewModel() }
    viewModel { (routeId: UnivAgencyAndId, type: RouteType) -> RouteShapesViewModel(routeId, type, get(), get(), get()) }
}
