package app.inject

// More of appModule: bindings of classes that are not in the build yet (consent settings store,
// the main view model). They move back into appModule as those classes come in.

import android.content.Context
import adsconfig.ConfigPreferences
import adsconfig.ConfigStore
import adsconfig.PrefsStore
import adsimpl.ConfigPreferencesImpl
import adsimpl.ConfigStoreImpl
import adsimpl.PrefsStoreImpl
import app.home.MainViewModel
import privacy.ConsentSource
import weather.WeatherPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.binds
import org.koin.dsl.module

val appModulePending = module {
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

    // A single SharedPreferences file and one shared editor back both PrefsStore and
    // WeatherPreferences.
    single<PrefsStore> {
        val preferences = androidContext().getSharedPreferences("ZGZ_PREFS", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        PrefsStoreImpl(preferences, editor)
    } binds arrayOf(PrefsStore::class, WeatherPreferences::class)

    viewModel { MainViewModel() }

}
