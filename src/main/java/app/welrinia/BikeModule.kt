package app.welrinia

import app.transit.data.BikeStationFavoritesProvider
import bike.BikeMapViewModel
import bike.BikeStopsViewModel
import bike.BikeViewModel
import bike2.FavoritesRepository
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The bike-share section. Its station repository and service name are bound in appModule; the
 * Authenticator, FirebaseFirestore and SuspendTask come from the modules that own them.
 */
val bikeModule = module {

    single<BikeStationFavoritesProvider<BikeStationFavorite>> { FavoritesRepository() }

    viewModel { BikeViewModel() }

    viewModel { BikeMapViewModel(get(), get(), get(), get()) }

    viewModel { BikeStopsViewModel(get(), get(), get()) }
}
