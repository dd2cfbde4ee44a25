/*
 * Wires a Koin module: ItemRepository resolves to one PriceRepository built from the Android
 * context, a container-resolved Authenticator and the functions_base_url property.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import app.data.ItemRepository
import app.transit.data.Authenticator
import app.viewmodel.ItemViewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import prices.PriceRepository

val module: Module = module {
    // ItemRepository is registered as a singleton
    single<ItemRepository> {
        PriceRepository(
            context = androidContext(),
            authenticator = get<Authenticator>(),
            baseUrl = getProperty("functions_base_url")
        )
    }

    // ItemViewModel is registered as a factory
    factory {
        // Every new view model gets that one shared repository instance.
        ItemViewModel(
            repository = get<ItemRepository>()
        )
    }
}
