package app.di

import Gc.b as androidContext
import app.data.ItemRepository
import app.transit.data.Authenticator
import app.viewmodel.ItemViewModel
import prices.PriceRepository

val module: Vc.a_2 = bd.b {
    // ItemRepository is registered as a singleton
    val singleFactory = Tc.e_2(
        Qc.a_2<ItemRepository>(
            Zc.c_2.a(),
            ItemRepository::class,
            null,
            {
                // This PriceRepository is what every ItemRepository request receives.
                PriceRepository(
                    context = androidContext(),
                    repository = e(Authenticator::class, null, null)
                )
            },
            Qc.d_2.Singleton,
            emptyList()
        )
    )
    f(singleFactory)
    if (e()) {
        h(singleFactory)
    }
    Qc.e_2(this, singleFactory)

    // ItemViewModel is registered as a factory
    val factory = Tc.a_2(
        Qc.a_2<ItemViewModel>(
            Zc.c_2.a(),
            ItemViewModel::class,
            null,
            {
                // Each request builds a new ItemViewModel. Its repository is whatever the
                // ItemRepository entry above yields, one shared instance since that entry is a
                // Singleton.
                ItemViewModel(
                    repository = e(ItemRepository::class, null, null)
                )
            },
            Qc.d_2.Factory,
            emptyList()
        )
    )
    f(factory)
    Qc.e_2(this, factory)
}
