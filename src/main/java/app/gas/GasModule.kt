package app.gas

import app.fuel.GasStationsHistoricViewModel
import app.fuel.GasStationsViewModel
import gas.api.FuelTypeStore
import gas.api.GasStationsApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Bindings of the gas stations screens: the fuel-price data server (Koin property `gas_base_url`),
 * the chosen fuel, and the stations of Aragón (region "02") around Zaragoza.
 */
val gasModule = module {
    single<GasStationsApi> { GasRemoteRepository(androidContext(), get(), "zgz", getProperty("gas_base_url")) }
    single<FuelTypeStore> { PreferenceFuelStore(androidContext()) }
    viewModel { GasStationsViewModel("02", get(), get(), get(), get(), "41.6488", "-0.8891") }
    viewModel { (stationId: String) -> GasStationsHistoricViewModel(stationId, get(), get(), get()) }
}
