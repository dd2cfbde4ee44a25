/*
 * Koin module that wires the ad layer. It binds interface types to concrete providers, mostly
 * singletons that share one AdsConfigurationProvider, and registers three banner view models that
 * take those providers from the container. Koin builds each provider on first injection, except
 * the general ads provider, which it builds at startup. The banner provider gets its ad unit ids
 * from readAdUnitIds, which looks up string resources by name at runtime.
 */
package ads.di

import android.content.Context
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdsProvider
import com.alrofen.ads.lib.dependencies.AdmobBannerAdUnitsConfig
import com.alrofen.ads.lib.dependencies.AdmobBannerProvider
import com.alrofen.ads.lib.dependencies.AdmobNativeAdsProvider
import com.alrofen.ads.lib.dependencies.AdsPreferencesStorage
import com.alrofen.ads.lib.dependencies.AdsProvider
import ads.AdUnitId
import ads.banner.AdBannerViewModel
import ads.banner.AdmobAdViewModel
import ads.banner.CollapsibleAdViewModel
import adsconfig.AdsConfigurationProvider
import app.transit.data.TimeProvider
import adunits.AdUnitIdProvider
import providers.AdmobAdsProvider
import providers.AdsLocalDataStorageProvider
import providers.AdsProviderContract
import providers.AppOpenAdsProvider
import providers.NativeAdsProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Each get<T>() below resolves T from the running Koin container and throws when no definition for
 * T is registered. AdsConfigurationProvider, TimeProvider and AdUnitIdProvider must therefore be
 * registered in the container.
 */
val module = module {
    // createdAtStart makes Koin build this instance while it starts, so a construction failure
    // shows up at startup rather than at first injection.
    single<AdsProviderContract>(createdAtStart = true) {
        AdsProvider(
            androidContext(),
            get<AdsConfigurationProvider>(),
        )
    }

    // Koin keeps one storage instance, and the app-open provider below receives this same object
    // through get<AdsLocalDataStorageProvider>().
    single<AdsLocalDataStorageProvider> {
        AdsPreferencesStorage(
            androidApplication(),
        )
    }

    // This one needs the Application too: it registers activity lifecycle callbacks.
    single<AppOpenAdsProvider> {
        // The binds clause also registers this singleton under appopen.Navigator, so injecting
        // either type returns the same object.
        AdmobAppOpenAdsProvider(
            androidApplication(),
            get<AdsConfigurationProvider>(),
            get<TimeProvider>(),
            get<AdsLocalDataStorageProvider>(),
            get<AdUnitIdProvider>(),
        )
    } binds arrayOf(appopen.Navigator::class)

    // readAdUnitIds runs only when Koin first creates this singleton, and the singleton keeps the
    // resulting config for its lifetime.
    single<AdmobAdsProvider> {
        AdmobBannerProvider(
            androidContext(),
            get<AdsConfigurationProvider>(),
            readAdUnitIds(androidContext()),
        )
    }

    single<NativeAdsProvider> {
        AdmobNativeAdsProvider(
            androidContext(),
            get<AdsConfigurationProvider>(),
        )
    }

    // Unlike the two view models below, this one takes no injection parameters and gets the shared
    // banner provider.
    viewModel {
        AdmobAdViewModel(
            get<AdmobAdsProvider>(),
        )
    }

    // The lambda destructures the first injection parameter, so callers must pass an AdUnitId
    // through parametersOf.
    viewModel { (adUnitId: AdUnitId) ->
        AdBannerViewModel(
            adUnitId,
            get<AdsConfigurationProvider>(),
            get<AdUnitIdProvider>(),
        )
    }

    // This view model has the same dependencies and parameter contract as the one above; only the
    // class differs.
    viewModel { (adUnitId: AdUnitId) ->
        CollapsibleAdViewModel(
            adUnitId,
            get<AdsConfigurationProvider>(),
            get<AdUnitIdProvider>(),
        )
    }
}

/**
 * Reads the AdMob app id and ad unit ids from string resources looked up by name.
 */
fun readAdUnitIds(context: Context): AdmobBannerAdUnitsConfig {
    // apply is inline, so the return inside it leaves readAdUnitIds directly with the built
    // config, and this refers to the Resources object.
    context.resources.apply {
        // Each field reads the string resource whose name matches its key. getIdentifier returns 0
        // for an unknown name, and getString(0) throws Resources.NotFoundException, so one missing
        // key fails the whole config and, with it, creation of the banner provider.
        return AdmobBannerAdUnitsConfig(
            admobAppId = this.getString(
                this.getIdentifier("ad_admob_app_id", "string", context.packageName),
            ),
            testAdUnit = this.getString(
                this.getIdentifier("ad_admob_test_ad_unit", "string", context.packageName),
            ),
            adUnitFirstBanner = this.getString(
                this.getIdentifier("ad_unit_first_banner", "string", context.packageName),
            ),
            adUnitFloor_4_00 = this.getString(
                this.getIdentifier("ad_unit_floor_4_00", "string", context.packageName),
            ),
            adUnitFloor_3_00 = this.getString(
                this.getIdentifier("ad_unit_floor_3_00", "string", context.packageName),
            ),
            adUnitFloor_2_00 = this.getString(
                this.getIdentifier("ad_unit_floor_2_00", "string", context.packageName),
            ),
            adUnitFloor_1_50 = this.getString(
                this.getIdentifier("ad_unit_floor_1_50", "string", context.packageName),
            ),
            adUnitFloor_1_00 = this.getString(
                this.getIdentifier("ad_unit_floor_1_00", "string", context.packageName),
            ),
            adUnitFloor_0_70 = this.getString(
                this.getIdentifier("ad_unit_floor_0_70", "string", context.packageName),
            ),
            adUnitFloor_0_50 = this.getString(
                this.getIdentifier("ad_unit_floor_0_50", "string", context.packageName),
            ),
            adUnitFloor_0_35 = this.getString(
                this.getIdentifier("ad_unit_floor_0_35", "string", context.packageName),
            ),
            adUnitFloor_0_20 = this.getString(
                this.getIdentifier("ad_unit_floor_0_20", "string", context.packageName),
            ),
            adUnitFloor_0_10 = this.getString(
                this.getIdentifier("ad_unit_floor_0_10", "string", context.packageName),
            ),
            adUnitFloor_0_08 = this.getString(
                this.getIdentifier("ad_unit_floor_0_08", "string", context.packageName),
            ),
            adUnitFloor_0_06 = this.getString(
                this.getIdentifier("ad_unit_floor_0_06", "string", context.packageName),
            ),
            adUnitFloor_0_04 = this.getString(
                this.getIdentifier("ad_unit_floor_0_04", "string", context.packageName),
            ),
            adUnitFloor_0_00 = this.getString(
                this.getIdentifier("ad_unit_floor_0_00", "string", context.packageName),
            ),
            adUnitAdmobManagedBanner = this.getString(
                this.getIdentifier("ad_unit_admob_managed_banner", "string", context.packageName),
            ),
        )
    }
}
