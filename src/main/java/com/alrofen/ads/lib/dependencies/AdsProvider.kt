/*
 * Serves as the single ads entry point: it implements several provider interfaces by forwarding
 * each call to an app-open, banner or native provider taken from Koin. Construction launches a
 * main-thread coroutine that loads the ads configuration. Only if ads are enabled does that
 * coroutine register test devices, initialize the Mobile Ads SDK and set the app volume. Once the
 * SDK reports that initialization is complete, it initializes the app-open provider, loads an
 * app-open ad, and then initializes banner and native ads, in that order.
 */
package com.alrofen.ads.lib.dependencies

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import adsconfig.AdsConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import providers.AdUnitIds
import providers.AdsProviderContract
import providers.AdmobAdsProvider
import providers.AppOpenAdsProvider
import providers.NativeAdsProvider
import kotlin.coroutines.CoroutineContext

class AdsProvider(
    private val application: Context,
    private val adsConfigurationProvider: AdsConfigurationProvider,
) : AdUnitIds,
    AdsProviderContract,
    AppOpenAdsProvider,
    AdmobAdsProvider,
    NativeAdsProvider,
    CoroutineScope {

    // Dependencies are resolved eagerly through the companion's Koin access
    companion object : KoinComponent

    /**
     * These get calls run during construction through the companion's KoinComponent, so all three
     * bindings must be registered before AdsProvider is created, or construction throws. They are
     * declared above init, so they are assigned before the launched coroutine can use them.
     */
    private val appOpenAds: AppOpenAdsProvider = get()
    private val bannerAds: AdmobAdsProvider = get()
    private val nativeAds: NativeAdsProvider = get()

    /**
     * Parent job for every coroutine this scope launches. Because it is a SupervisorJob, one
     * failing child does not cancel the others.
     */
    private val coroutineScope = SupervisorJob()

    init {
        launch {
            // elapsedRealtime is monotonic, so the logged readiness time, measured from the start
            // of the config fetch to the SDK callback, is not affected by wall-clock changes.
            val time = SystemClock.elapsedRealtime()
            Logger.log("Loading AdsProvider2")
            val adsConfig = adsConfigurationProvider.getAdsConfig()
            if (adsConfig.showAds) {
                // Set your test devices
                val devices = listOf(
                    "072727D084BBBC88EA37914E236945C1",
                    "B94258A439FF2026E59F89E119B908FF",
                    "7CF3807657BE529C039BE315A58DACD2",
                    "A9903D885040AF2C8939371376A10B9B",
                    "5953E869C6AA8E10B46D6E1C4A83C57D",
                    "B3EEABB8EE11C2BE770B684D95219ECB"
                )

                // Set before initialize, so the test device list is already in place for any
                // request made once the SDK is ready.
                MobileAds.setRequestConfiguration(
                    RequestConfiguration.Builder().setTestDeviceIds(devices).build()
                )

                // The callback runs when initialization completes, so the four delegate init calls
                // happen only after the SDK is ready.
                MobileAds.initialize(
                    application.applicationContext
                ) {
                    Logger.log("AdsProvider Ready in ${SystemClock.elapsedRealtime() - time} ms")

                    initOpenAppAdsProvider()
                    loadAd()
                    initBannerAds()
                    initNativeAds()
                }
                // Runs right after initialize is called, without waiting for its callback. The
                // volume scale runs from 0 to 1, so 0.5f is half volume.
                MobileAds.setAppVolume(0.5f)
            }
        }
    }

    /**
     * From here on, each override forwards to a single delegate with no checks or state of its
     * own.
     */
    override fun initNativeAds() {
        nativeAds.initNativeAds()
    }

    override fun isAdAvailable(): Boolean {
        return appOpenAds.isAdAvailable()
    }

    override fun loadAd() {
        appOpenAds.loadAd()
    }

    override fun showAd() {
        appOpenAds.showAd()
    }

    override fun initBannerAds() {
        bannerAds.initBannerAds()
    }

    override fun releaseAd() {
        appOpenAds.releaseAd()
    }

    override suspend fun createBannerAd(adWidth: Int): AdView? {
        return bannerAds.createBannerAd(adWidth)
    }

    override fun isAdShowing(): Boolean {
        return appOpenAds.isAdShowing()
    }

    override fun isAdLoading(): Boolean {
        return appOpenAds.isAdLoading()
    }

    override fun hasMinimalAperturesCounterBeenReached(): Boolean =
        appOpenAds.hasMinimalAperturesCounterBeenReached()

    override fun hasPeriodBetweenAdsReached(): Boolean = appOpenAds.hasPeriodBetweenAdsReached()

    override fun initOpenAppAdsProvider() = appOpenAds.initOpenAppAdsProvider()

    override fun showOpenAdIfAvailable() = appOpenAds.showOpenAdIfAvailable()

    override fun refreshCachedOpenAd() = appOpenAds.refreshCachedOpenAd()

    override fun isOpenAdAvailable(): Boolean = appOpenAds.isOpenAdAvailable()

    /**
     * Same scheme as in the banner provider: work launched here runs on the main thread under the
     * shared SupervisorJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineScope

}
