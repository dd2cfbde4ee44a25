package app.inject

// More of appModule: bindings of the consent settings store, whose classes no file declares and
// nothing resolves. They move back into appModule as those classes come in.

import android.content.Context
import adsconfig.ConfigPreferences
import adsconfig.ConfigStore
import adsimpl.ConfigPreferencesImpl
import adsimpl.ConfigStoreImpl
import privacy.ConsentSource
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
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
}
