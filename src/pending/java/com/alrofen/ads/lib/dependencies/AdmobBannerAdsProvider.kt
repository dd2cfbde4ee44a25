/*
 * Loads banners on the main thread: first a single request on a dedicated unit, then a cascade
 * that tries units by floor index until one loads, publishing each loaded i_2 into adViewState.
 * initBannerAdsProvider must run first, because it reads the configuration and sets the width that
 * every later request uses. After the first banner, a one-minute ticker re-reads the configuration
 * on each tick and starts a new cascade when none is running. It stops the ticker and clears the
 * published view when showAds turns false. Process lifecycle callbacks stop the ticker in
 * background and restart it in foreground.
 */
package com.alrofen.ads.lib.dependencies

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ads.AdsConfiguration
import configuration.AdsConfigurationProvider
import d7.d_2
import d7.g_2
import d7.h_2
import d7.i_2
import d7.m_2
import logging.Logger
import provider.AdmobAdsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import result.Err
import result.Ok
import result.Result2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AdmobBannerAdsProvider(
    private val application: Application,
    private val configRepository: AdsConfigurationProvider,
    private val adUnitConfig: AdmobBannerAdUnitsConfig,
) : AdmobAdsProvider, CoroutineScope {

    /**
     * Parent job of coroutineContext, so every launch in this class runs as its child.
     */
    private val dispatcher: Job = Job()

    private var isForeground: Boolean = false

    private var isInitialized: Boolean = false

    private var isFirstBannerLoaded: Boolean = false

    /**
     * True from initCascade until one floor loads or the last floor fails; cascadeTick reads it so
     * that two cascades never run at once.
     */
    private var isCascading: Boolean = false

    override suspend fun loadAdView(adWidth: Int) : i_2? = null

    // Saved values

    private lateinit var savedAdsConfiguration: AdsConfiguration

    // Ads stateflow
    private val adViewState = MutableStateFlow<i_2?>(null)

    private var adWidth: Int = 0

    // Flow utilities

    private var flowSession: Int = 0
    private var tickerJob: Job? = null

    // Emits an increasing tick once per minute while the scope is active
    private fun createTickerFlow() = flow {
        // The first tick is emitted at once, with value 1, before any delay, so a ticker's first
        // cascadeTick runs as soon as collection starts.
        var ticks = 0
        while (isActive) {
            emit(++ticks)
            delay(60000L)
        }
    }

    // Ad request builder

    private fun buildAdRequest() : g_2 {
        val adRequestBuilder = g_2.a_2()

        return adRequestBuilder.g()
    }



    // Ads utilities Methods

    private fun computeAdWidth(): Int {
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val widthPixels = outMetrics.widthPixels.toFloat()
        // Converts pixels to dp and truncates, e.g. 1080 px at density 2.75 gives 392.7, stored as
        // 392.
        val adWidth = (widthPixels / density).toInt()

        Logger.log("BannerAds", "Calculated First AdWidth: ${widthPixels} ${adWidth}")
        return adWidth
    }

    /**
     * Suspends until one of the two listener callbacks fires, then resumes with Ok of the same
     * view or Err of the error; each call replaces the view's listener.
     */
    private suspend fun loadAd(adView: i_2, adRequest: g_2): Result2<i_2, m_2> =
        suspendCoroutine { continuation ->
            // Define the load callback
            adView.setAdListener(object : d_2() {
                override fun onAdLoaded() {
                    // Resume coroutine with success
                    continuation.resume(Ok(adView))
                }

                override fun onAdFailedToLoad(adError: m_2) {
                    // Resume coroutine with failure
                    continuation.resume(Err(adError))
                }
            })

            // Load the banner
            adView.b(adRequest)
        }

    /**
     * The index picks both the unit from allAdUnits and the floor that is logged. A failure
     * recurses with index + 1 inside the launched coroutine, so floors are tried one after another
     * from high to low.
     */
    private fun getAdViewForFloorIndex(index: Int) {
        Logger.log("BannerAds", "getAdViewForFloorIndex ${index} ${floorPrices[index]}}")
        val adView = i_2(application).apply {
            val adSize = h_2.a(application, adWidth)
            setAdSize(adSize)
            setAdUnitId(adUnitConfig.allAdUnits[index])
        }

        launch {
            val result = loadAd(adView, buildAdRequest())
            when(result) {
                is Ok -> {
                    Logger.log("BannerAds","Cascade Success for floor ${Companion.getFloorPrices()[index]}")
                    // Cleared before publishing, so the next tick may start a fresh cascade.
                    isCascading = false
                    adViewState.value = adView
                }
                is Err -> {
                    // Handle ad load error
                    val currentLoadFailure = "${result.error.a()} - ${result.error.c()}"
                    Logger.log("BannerAds","Cascade failure for floor ${Companion.getFloorPrices()[index]} - $currentLoadFailure")
                    // With 14 floors the last index is 13 (0.0); a failure there ends the cascade
                    // without publishing, and the earlier view stays in adViewState.
                    if(index != Companion.getFloorPrices().lastIndex) {
                        getAdViewForFloorIndex(index + 1)
                    } else {
                        isCascading = false
                    }
                }
            }
        }
    }

    private fun cascadeTick(tick: Int) {
        Logger.log("BannerAds", "Flow Session $flowSession, Tick $tick")
        launch {

            // Re-read on each tick, so a configuration change takes effect within a minute.
            savedAdsConfiguration = configRepository.getAdsConfiguration()

            if(!isCascading && savedAdsConfiguration.isShowAds) {
                initCascade()
            } else if(!savedAdsConfiguration.isShowAds) {
                Logger.log("BannerAds", "Removing Banners, showAds = false")
                stopTicker()
                // Publishing null removes the banner for collectors of adViewState.
                adViewState.emit(null)
            } else {
                Logger.log("BannerAds", "Not necessary to start cascade")
            }
        }
    }

    private fun startTicker() {
        Logger.log("BannerAds", "startTicker called")
        // Counts ticker starts and is used only in the tick log.
        flowSession++
        // Cancel the running ticker and relaunch
        tickerJob?.cancel()
        tickerJob = launch {
            createTickerFlow().collect { tick ->
                cascadeTick(tick)
            }
        }
    }

    private fun stopTicker() {
        Logger.log("BannerAds", "stopTicker called")
        // isCascading is left as it is, so an in-flight cascade keeps running while in background.
        tickerJob?.cancel()
    }

    private fun initCascade() {
        Logger.log("BannerAds", "initCascade called")
        isCascading = true
        // Index 0 is the highest floor, 4.0.
        getAdViewForFloorIndex(0)
    }

    private fun getFirstBanner() {
        Logger.log("BannerAds", "getFirstBanner called")
        val adView = i_2(application).apply {
            val h = h_2.a(application, adWidth)
            Logger.log("BannerAds", "AdView Height: ${h.b()}dp - ${h.c(application.applicationContext)}px")
            setAdSize(h)
            setAdUnitId(adUnitConfig.adUnitFirstBanner)
        }

        Logger.log("BannerAds", "onAd requesting initial ad with floor 0.00")

        // Whether the first load succeeds or fails, the cascade and ticker start afterwards. The
        // ticker's immediate first tick then finds isCascading true and skips.
        launch {
            val result = loadAd(adView, buildAdRequest())
            when (result) {
                is Ok -> {
                    Logger.log("BannerAds", "Initial Banner success")
                    adViewState.value = adView
                }
                is Err -> {
                    // Handle ad load error
                    val loadFailure = "${result.error.a()} - ${result.error.c()}"
                    Logger.log("BannerAds","Initial Banner error - $loadFailure")
                }
            }

            // Set even on failure, so onStart can restart the ticker later.
            isFirstBannerLoaded = true
            initCascade()
            startTicker()
        }
    }

    /**
     * All launches run on Main, so the flags are read and written on one thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + dispatcher


    companion object {
        /**
         * Sorted in descending order and ending at zero; the cascade walks this list by index, and
         * its last index marks where the cascade stops.
         */
        private val floorPrices: List<Double> = listOf(
            4.0, 3.0, 2.0, 1.5,
            1.0, 0.7, 0.5, 0.35, 0.2,
            0.1, 0.08, 0.06, 0.04,
            0.0
        )
        fun getFloorPrices() = AdmobBannerAdsProvider.floorPrices
    }

    /**
     * Overwritten by initBannerAdsProvider with the computed screen width.
     */
    fun setAdWidth(width: Int) { this.adWidth = width }

    override fun initBannerAdsProvider() {
        // Set synchronously, before the launched coroutine reads the configuration.
        isInitialized = true
        Logger.log("BannerAds", "initBannerAdsProvider")
        launch {
            // Get ads configuration
            savedAdsConfiguration = configRepository.getAdsConfiguration()
            // Compute adWidth dinamically
            val newAdWidth = computeAdWidth()
            setAdWidth(newAdWidth)
            Logger.log("BannerAds", "Obtained first adsConfiguration: ${savedAdsConfiguration}")
            // The lifecycle observer is registered only when the first configuration read allows
            // ads.
            if(savedAdsConfiguration.isShowAds) {
                // Add the lifecycle listener to handle foregrounded and backgronded states
                ProcessLifecycleOwner.get().lifecycle.addObserver(object :
                    DefaultLifecycleObserver {
                    // A newly added observer also receives onStart if the process is already
                    // started. At that point isFirstBannerLoaded is still false, so no ticker is
                    // started.
                    override fun onStart(owner: LifecycleOwner) {
                        isForeground = true
                        Logger.log("BannerAds", "AdmobAdsProvider onAppForegrounded, isInitialized: $isInitialized")
                        if (isInitialized) {
                            if (savedAdsConfiguration.isShowAds && isFirstBannerLoaded) {
                                startTicker()
                            }
                        }
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        isForeground = false
                        Logger.log("BannerAds", "AdmobAdsProvider onAppBackgrounded")
                        stopTicker()
                    }
                })

                // Called after the observer is registered; the ticker starts only once this first
                // request completes.
                getFirstBanner()
            } else {
                Logger.log("BannerAds", "Show ads false")
            }
        }

    }
}
