/*
 * Runs a banner ad waterfall: each pass tries the ad units in adUnitsConfig.allAdUnits in order,
 * moving to the next index on failure until one loads or the last floor fails, and a loaded AdView
 * replaces the banner on screen. initBannerAdsProvider fetches the ads configuration and, when ads
 * are on, registers for activity and process lifecycle events. The first resumed SimpleAdsActivity
 * sets the ad width and starts the cascade, an initial banner and a 20-second timer. Later resumes
 * move the one shared banner into the new activity's container, pauses empty it, and backgrounding
 * stops the timer until the app returns.
 */
package com.alrofen.ads.lib.dependencies

import admob.AdError
import admob.AdListener
import admob.AdRequest
import admob.AdSizeFactory
import admob.AdView
import ads.AdsConfiguration
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import config.AdsConfigurationProvider
import coroutines.CoroutineScope
import coroutines.Dispatchers
import coroutines.Job
import coroutines.launch
import disposables.Disposable
import logging.Logger
import provider.AdmobAdsProvider
import rx.Observable
import rxandroid.AndroidSchedulers
import ads.activity.SimpleAdsActivity
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class AdmobBannerAdsProviderOld(
    private val application: Application,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val adUnitsConfig: AdmobBannerAdUnitsConfig,
) : AdmobAdsProvider, Application.ActivityLifecycleCallbacks, LifecycleObserver, CoroutineScope {

    /**
     * Set only by initCascade and never cleared, so the first-resume branch runs initCascade at
     * most once; onAppForegrounded restarts the timer only once this is set.
     */
    private var cascadeInitialized: Boolean = false

    /**
     * Every launch in this class runs on the main thread as a child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var job: Job = Job()

    private var timerDisposable: Disposable? = null
    /**
     * True from the start of a pass until a floor loads or the last floor fails; the timer starts
     * no new pass while it is set.
     */
    private var cascadeRunning: Boolean = false // needed for timer processing
    /**
     * Becomes null when a resumed activity is not a SimpleAdsActivity, which stops the timer from
     * starting passes.
     */
    private var currentActivity: SimpleAdsActivity? = null

    /**
     * Sizes every AdView, and an activity gets the banner only if its own adWidth equals this
     * value.
     */
    private var adWidth: Int = 0

    /**
     * Single AdView shared by all activities; it moves between containers rather than being
     * rebuilt per activity.
     */
    private var currentBanner: AdView? = null
    private fun updateBannerContainer() {
        currentActivity?.let { activity ->
            Logger.log("BannerAds", "updateCurrentActivity ${activity.localClassName}")

            // With a width mismatch, for example 320 against 360, the container is left as it is.
            if (activity.adWidth == adWidth && !activity.isFinishing) {
                activity.adContainer.removeAllViews()
                // A view can have only one parent, and addView throws if it still has one, so the
                // banner is first detached from the previous activity's container.
                currentBanner?.let { banner ->
                    if (banner.parent != null) {
                        (banner.parent as ViewGroup).removeView(banner)
                    }
                    activity.adContainer.addView(currentBanner)
                }
            }
        }
    }

    override suspend fun getBanner(adWidth: Int): AdView? {
        return null
    }

    /**
     * Binds the floor index into the listener so the shared callbacks know which step of the
     * cascade reported.
     */
    private fun createFloorListener(
        index: Int,
        onFailure: (Int, AdError) -> Unit,
        onSuccess: (Int) -> Unit
    ): AdListener {
        return object : AdListener() {
            override fun onAdFailedToLoad(error: AdError) {
                onFailure.invoke(index, error)
            }

            override fun onAdLoaded() {
                onSuccess.invoke(index)
            }
        }
    }

    private fun buildRequest(simpleAdsConfiguration: AdsConfiguration): AdRequest {
        val request = AdRequest.AdRequestBuilder().build()
        return request
    }

    /**
     * index selects both the ad unit and the floor that is logged. For example, if index 0 (4.00)
     * fails, index 1 (3.00) is tried next, and a failure at index 13 (0.00) ends the pass with the
     * old banner still shown.
     */
    private fun loadFloorBanner(index: Int, b: AdsConfiguration) {
        Logger.log("BannerAds", "getAdViewForFloorIndex $index ${floors[index]}}")

        var adView: AdView
        adView = AdView(application)
        adView.setAdSize(AdSizeFactory.forWidth(application, adWidth))
        adView.setAdUnitId(adUnitsConfig.allAdUnits[index])
        adView.setAdListener(
            createFloorListener(
                index,
                onFailure = { i, error ->
                    Logger.log(
                        "BannerAds",
                        "Cascade failure for floor ${floors[i]} - ${error.code} - ${error.message}"
                    )

                    adView.destroy()
                    if (i != (floors.lastIndex)) {
                        // no se ha llegado al final de la cascada, seguimos con la siguiente iteración
                        loadFloorBanner(i + 1, b)
                    } else cascadeRunning = false
                },
                onSuccess = { i ->
                    Logger.log("BannerAds", "Cascade success for floor ${floors[i]}")
                    cascadeRunning = false
                    val oldBanner = currentBanner
                    currentBanner = adView
                    updateBannerContainer()
                    if (oldBanner !== adView) oldBanner?.destroy()
                }
            )
        )

        adView.loadAd(buildRequest(b))
    }

    /**
     * Attaches the view before its load completes, so the container holds a banner at once; its
     * listener only logs.
     */
    private fun loadInitialBanner(adsConfiguration: AdsConfiguration) {
        Logger.log("BannerAds", "getInitialBanner")
        val adView = AdView(application)
        adView.setAdSize(AdSizeFactory.forWidth(application, adWidth))
        adView.setAdUnitId(adUnitsConfig.adUnitFirstBanner)
        adView.setAdListener(
            createFloorListener(floors.lastIndex,
                onFailure = { i, error ->
                    Logger.log(
                        "BannerAds",
                        "Initial Banner error - ${error.code} - ${error.message}"
                    )
                },
                onSuccess = { i ->
                    Logger.log("BannerAds", "Initial Banner success")
                })
        )
        adView.loadAd(buildRequest(adsConfiguration))
        Logger.log("BannerAds", "onAd requesting initial ad with floor 0.00")
        currentBanner = adView
        updateBannerContainer()
    }

    /**
     * cascadeRunning is set before any load so the timer cannot start a second pass. The first
     * floor pass then runs, and when it succeeds it replaces and destroys the initial banner.
     */
    private fun initCascade(adsConfiguration: AdsConfiguration) {
        Logger.log("BannerAds", "initCascadeAdView")
        cascadeRunning = true
        loadInitialBanner(adsConfiguration)
        cascadeInitialized = true
        loadFloorBanner(0, adsConfiguration)
        initTimerTick()
    }

    private fun initTimerTick() {
        Logger.log("BannerAds", "initTimerTick")
        // Disposes any earlier subscription so only one timer is live. The interval first emits
        // after 20000 ms.
        timerDisposable?.let { it.dispose() }
        timerDisposable = Observable.interval(
            20000,
            TimeUnit.MILLISECONDS
        ).repeat()
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                Logger.log("BannerAds", "TICK")

                // A new pass starts from floor 0 only when none is running, an ads activity is
                // current, and ads are still enabled.
                if (!cascadeRunning && currentActivity != null) {
                    // process cascade only if one is not already running (carriage limits itself)
                    // and activity is currently on
                    if (savedAdsConfiguration.isShowAds) {
                        cascadeRunning = true
                        loadFloorBanner(0, savedAdsConfiguration)
                        return@subscribe
                    }
                }

                // Disposing timer if show Ads is FALSE
                if (!savedAdsConfiguration.isShowAds) {
                    Logger.log("BannerAds", "Disposing timerTick")
                    timerDisposable?.dispose()
                    currentActivity?.adContainer?.removeAllViews()
                } else {
                    Logger.log("BannerAds", "Not necessary to start cascade")
                }
            }
    }

    /**
     * The lifecycle callbacks are registered only when the first fetched configuration has ads on;
     * otherwise this class gets no further activity events.
     */
    override fun initBannerAdsProvider() {
        Logger.log("BannerAds", "initBannerAdsProvider")
        launch {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfiguration()
            Logger.log("BannerAds", "Obtained first adsConfiguration: $savedAdsConfiguration")

            if (savedAdsConfiguration.isShowAds) {
                Logger.log("BannerAds", "Show Ads TRUE")
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@AdmobBannerAdsProviderOld)
                application.registerActivityLifecycleCallbacks(this@AdmobBannerAdsProviderOld)
            } else {
                Logger.log("BannerAds", "Show Ads False")
            }
        }
    }

    /**
     * Assigned before any read, here and on every resume; the timer reads it only after
     * initCascade, which runs after an assignment.
     */
    private lateinit var savedAdsConfiguration: AdsConfiguration

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // The configuration is fetched again on each resume, so the branch chosen reflects the
        // current isShowAds.
        launch {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfiguration()
            Logger.log(
                "BannerAds",
                "Updated savedAdsConfiguration $savedAdsConfiguration"
            )

            when {
                // Once the cascade has started, this branch is no longer taken and later ads
                // activities fall through to the next one.
                !cascadeInitialized && currentActivity == null && activity is SimpleAdsActivity && savedAdsConfiguration.isShowAds -> {
                    Logger.log(
                        "BannerAds",
                        "First onActivityStarted Ads Activity " + activity.localClassName
                    )

                    currentActivity = activity
                    updateAdWidth(activity.adWidth)
                    initCascade(savedAdsConfiguration)
                }

                activity is SimpleAdsActivity && savedAdsConfiguration.isShowAds -> {
                    Logger.log(
                        "BannerAds",
                        "New Activity " + activity.localClassName
                    )
                    currentActivity = activity
                    updateBannerContainer()
                }

                // Only the container is cleared; currentActivity keeps its earlier value.
                activity is SimpleAdsActivity && !savedAdsConfiguration.isShowAds -> {
                    Logger.log(
                        "BannerAds",
                        "Removing Ads from New Activity ${activity.localClassName}"
                    )
                    activity.adContainer.removeAllViews()
                }

                else -> {
                    Logger.log(
                        "BannerAds",
                        "Not a SimpleAdsActivity"
                    )
                    // Clearing this keeps the timer from loading banners while no ads activity is
                    // in front.
                    currentActivity = null
                }

            }

        }
    }

    /**
     * The container is refilled on the next resume of an ads activity through
     * updateBannerContainer.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity is SimpleAdsActivity) {
            activity.adContainer.removeAllViews()
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * cascadeRunning is reset so a fresh pass can start when the timer resumes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Logger.log("BannerAds", "onAppBackgrounded")
        timerDisposable?.let { it.dispose() }
        timerDisposable = null
        cascadeRunning = false
    }

    /**
     * Before the first cascade there is no timer to restore, so nothing is started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Logger.log("BannerAds", "onAppForegrounded")
        if (cascadeInitialized) {
            initTimerTick()
        }
    }

    fun updateAdWidth(width: Int) {
        adWidth = width
    }

    companion object {
        /**
         * Fourteen descending floors, from index 0 at 4.00 to lastIndex 13 at 0.00; they are
         * logged for the ad unit at the same index, and reaching lastIndex ends a pass.
         */
        val floors =
            listOf(
                4.00, 3.00, 2.00, 1.50, 1.00, 0.70,
                0.50, 0.35, 0.20, 0.10, 0.08,
                0.06, 0.04, 0.00
            )
    }
}
