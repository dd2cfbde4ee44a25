/*
 * Decides when to load and show a full-screen AdMob app-open ad, and keeps one loaded ad cached
 * between those moments. Activity lifecycle callbacks track the activity the ad would be shown on.
 * A process lifecycle observer, added by initOpenAppAdsProvider, calls showOpenAdIfAvailable each
 * time the app comes to the foreground. Showing passes a chain of gates: excluded activity, ad
 * already on screen, launch counter, six-hour gap since the last show, and a cached ad under four
 * hours old; a missing or stale ad triggers refreshCachedOpenAd, which runs similar gates before
 * fetchAppOpenAd loads a new one.
 */
package com.alrofen.ads.lib.dependencies

import app.analytics.Analytics
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ISharedOpenAppAdExcludedActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import adsconfig.AdsConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import ads.AdUnitId
import ads.AdsConfiguration
import adunits.AdUnitIdProvider
import providers.AdsLocalDataStorageProvider
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ISharedOpenAppAdExcludedActivity as AppOpenAdExcludedActivity
import providers.AppOpenAdsProvider
import app.transit.data.TimeProvider
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

/**
 * Creating an instance counts one launch toward the launch counter and starts activity tracking,
 * but no fetch can begin until initOpenAppAdsProvider has run.
 */
class AdmobAppOpenAdsProvider (
    private val application: Application,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val timeProvider : TimeProvider,
    private val adsLocalDataStorageProvider: AdsLocalDataStorageProvider,
    private val adUnitIdProvider: AdUnitIdProvider,

) : AppOpenAdsProvider, appopen.Navigator, CoroutineScope {
    companion object {

    }

    /**
     * Built on each access from the main dispatcher and scopeJob, so launched work runs on the
     * main thread as children of scopeJob; the getter reads scopeJob only when called, so its
     * later declaration is fine.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scopeJob

    private val scopeJob: Job = Job()
    /**
     * Single cached ad; set to null after a show, a failed show, expiry found by
     * isOpenAdAvailable, releaseAd, or the start of a new fetch.
     */
    private var cachedAppOpenAd: AppOpenAd? = null
    /**
     * Set before the coroutine starts, so a second call in the meantime is turned away; cleared on
     * load success, load failure, or when configuration switches ads off.
     */
    private var isFetchInProgress = false
    private var isShowingAd = false
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * System-clock time when the last request started, used only to log how long a load took.
     */
    private var lastFetchTimeMillis =  0L
    /**
     * Load time on the timeProvider clock, compared in isAdExpired; while it is still 0 the
     * difference to now is far over four hours, so no ad counts as fresh.
     */
    private var adLoadTimeMillis =  0L
    /**
     * Latest started or resumed activity; the ad is shown on it, and the excluded-activity check
     * reads it.
     */
    private var currentActivity: Activity? = null
    private var isInitialized = false
    /**
     * Set on every refreshCachedOpenAd call, even before initialization, so initOpenAppAdsProvider
     * can replay a refresh asked for too early; the code here only ever sets it to true.
     */
    private var refreshRequested = false

    init {
        Logger.log("OpenAppAds", "AdmobAppOpenAdsProvider Instantiated")
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            // Start and resume both overwrite the reference, so the most recently visible activity
            // wins.
            override fun onActivityStarted(activity: Activity) {
                Logger.log("OpenAppAds", "onActivityStarted: ${activity.localClassName} (new currentActivity)")
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.log("OpenAppAds", "onActivityResumed: ${activity.localClassName} (new currentActivity)")
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.log("OpenAppAds", "onActivityDestroyed: ${activity.localClassName}")
                // Matching is by class name, so destroying any instance of the same class as the
                // tracked one clears it.
                if (currentActivity?.localClassName == activity.localClassName) {
                    currentActivity = null

                    Logger.log("OpenAppAds", "currentActivity set to null")
                }
            }
        })

        // on Every cold start we increment an aperture counter
        if (!hasMinimalAperturesCounterBeenReached()) {
            // Counting stops once the threshold check passes: a stored 3 becomes 4, a 4 becomes 5,
            // and from 5 on no more increments happen; a stored 0 also counts as reached.
            adsLocalDataStorageProvider.incrementAperturesCounter()
            Logger.log(
                "OpenAppAds",
                "Apertures counter incremented -> ${adsLocalDataStorageProvider.getAperturesCounter()}"
            ) }
    }

    /**
     * Starts one asynchronous load whose result arrives only through loadCallback, which fills
     * cachedAppOpenAd, so callers read the cache later rather than waiting here.
     */
    private fun fetchAppOpenAd(){
        if (isFetchInProgress) {
            Logger.log("OpenAppAds", "fetchAppOpenAd - Request already in progress")

            return
        }

        // The old ad is dropped before the new request, so nothing can be shown until this load
        // succeeds.
        cachedAppOpenAd = null
        Logger.log("OpenAppAds", "fetchAppOpenAd - Starting Request")
        isFetchInProgress = true
        lastFetchTimeMillis = System.currentTimeMillis()

        launch{
            // Configuration is read inside the coroutine; when ads are off, the in-progress flag
            // must be reset here or every later refresh would stop at the in-progress check.
            val simpleAdsConfiguration: AdsConfiguration =
                adsConfigurationProvider.getAdsConfig()
            if(!simpleAdsConfiguration.showAds){
                isFetchInProgress = false
                Logger.log("OpenAppAds", "Not fetching due to showAds = false")
                return@launch
            }
            val adRequest = buildAdRequest(simpleAdsConfiguration)
            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    cachedAppOpenAd = appOpenAd
                    // The timeProvider clock is used because isAdExpired compares against that
                    // same clock.
                    adLoadTimeMillis = timeProvider.currentInstant().toEpochMilli()
                    isFetchInProgress = false
                    Logger.log(
                        "OpenAppAds",
                        "onAppOpenAdLoaded ${System.currentTimeMillis() - lastFetchTimeMillis}ms"
                    )
                    Analytics.log("aoa_request_success")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isFetchInProgress = false
                    // Log specially this case
                    if (error.code == AdRequest.ERROR_CODE_NO_FILL) {
                        // A no-fill whose message contains "frequency cap reached" is tagged
                        // separately, e.g. code 3 gives "3_FREQ_CAP"; lowercasing with Locale.ROOT
                        // keeps the device language from changing the match.
                        val entireMessageLowerCaseLetters =
                            error.message.lowercase(Locale.ROOT)
                        if (entireMessageLowerCaseLetters.contains("frequency cap reached")) {
                            Analytics.logTagged(
                                "aoa_request_fail",
                                error.code.toString() + "_FREQ_CAP"
                            )

                        } else {
                            Analytics.logTagged("aoa_request_fail", error.code.toString())
                        }
                    } else {
                        Analytics.logTagged("aoa_request_fail", error.code.toString())
                    }
                    Logger.log(
                        "OpenAppAds",
                        "onAppOpenAdFailedToLoad Error ${error.code}: ${error.message}"
                    )
                }
            }

            loadCallback?.let {
                // The ad unit comes from adUnitIdProvider for the DefaultOpenApp slot; the request
                // event is logged once the load call is issued, not when it completes.
                AppOpenAd.load(
                    application.applicationContext,
                    adUnitIdProvider.getAdUnitId(AdUnitId.DefaultOpenApp), adRequest,
                    it
                )
                Analytics.log("aoa_request_ad");
            }
        }

    }

    /**
     * Returns a request from a fresh builder with no options set.
     */
    private fun buildAdRequest(simpleAdsConfiguration: AdsConfiguration): AdRequest {
        val builder: AdRequest.Builder = AdRequest.Builder()
        return builder.build()
    }

    /**
     * An ad counts as expired once it is four hours or more old: 4 × 3,600,000 = 14,400,000 ms, so
     * an ad loaded 14,399,999 ms ago is still fresh.
     */
    private fun isAdExpired(): Boolean {
        val currentTimeMillis = timeProvider.currentInstant().toEpochMilli()
        val fourHoursMillis = 4L // hours
        return !wasLoadedWithinHours(fourHoursMillis, adLoadTimeMillis, currentTimeMillis)
    }
    private fun wasLoadedWithinHours(
        numHours: Long,
        referenceTimeMillis: Long,
        givenTimeMillis: Long,
    ): Boolean {

        // Because of abs, a reference time after the given time is measured the same way as one
        // before it.
        val timeDifference = abs(givenTimeMillis - referenceTimeMillis)
        val passedThresholdHours = timeDifference < (3600000L * numHours)
        Logger.log(
            "OpenAppAds",
            "wasLoadTimeLessThanGivenHoursAgo $numHours, Ad Age is: $timeDifference ms, $passedThresholdHours"
        )
        return passedThresholdHours
    }

    override fun hasMinimalAperturesCounterBeenReached(): Boolean {
        // Reached when the stored counter is 0 or at least 5; with 1 to 4 launches counted, no ad
        // is shown or fetched.
        val hasReached = adsLocalDataStorageProvider.getAperturesCounter() == 0L || adsLocalDataStorageProvider.getAperturesCounter() >= 5
        Logger.log(
            "OpenAppAds",
            "hasMinimalAperturesCounterBeenReached: $hasReached"
        )
        return hasReached
    }

    override fun hasPeriodBetweenAdsReached(): Boolean {
        // Strictly more than 21,600,000 ms (6 × 3,600,000) must separate now from the stored
        // last-show time, so exactly six hours does not pass; abs lets a stored time in the future
        // pass once it is far enough away.
        val timeDifference = abs(timeProvider.currentInstant().toEpochMilli() - adsLocalDataStorageProvider.getLastTimeShownMillis())
        // 6 hours in millis
        val hasReached = timeDifference > 21600000L
        Logger.log(
            "OpenAppAds",
            "hasPeriodBetweenAdsReached: 6, $timeDifference ms, $hasReached"
        )
        return hasReached
    }

    override fun initOpenAppAdsProvider() {
        // Must be set before any fetch can start, since refreshCachedOpenAd returns early while it
        // is false.
        isInitialized = true
        Logger.log("OpenAppAds", "initOpenAppAdsProvider")
        Analytics.log("aoa_cold_start")
        Logger.log("OpenAppAds", "aoa_cold_start")
        // The process lifecycle's onStart fires when the app returns to the foreground after being
        // fully in the background, which makes it the trigger for showing.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    Logger.log("OpenAppAds", "onAppForeground currentActivity: $currentActivity" )
                    showOpenAdIfAvailable()

                }
            }
        )
        // Replays a refresh that arrived before initialization, since refreshRequested records
        // every earlier call.
        if(refreshRequested) {
            Logger.log("OpenAppAds", "initOpenAppAdsProvider - refreshCachedOpenAd")
            refreshCachedOpenAd()
        }
    }

    /** The loading screen has handed over to the main screen: the app-open ad may show now. */
    override fun onLoadingFinished() = showOpenAdIfAvailable()

    /**
     * Gates run in a fixed order, and the first one that fails logs its own event and returns;
     * only the missing-ad and expired-ad cases request a new ad, so a show blocked for any other
     * reason leaves the cache untouched.
     */
    override fun showOpenAdIfAvailable() {
        Logger.log("OpenAppAds", "showOpenAdIfAvailable")

        Analytics.log("aoa_show_if_available");
        // Excluded Activity
        if (currentActivity is AppOpenAdExcludedActivity || currentActivity is ISharedOpenAppAdExcludedActivity) {
            Analytics.log("aoa_no_show_excluded_activity");
            Logger.log("OpenAppAds", "aoa_no_show_excluded_activity")
            return
        }
        // Already showing another ad
        if(isShowingAd){
            Analytics.log("aoa_no_show_already_showing");
            Logger.log("OpenAppAds", "aoa_no_show_already_showing")
            return;
        }

        if(!hasMinimalAperturesCounterBeenReached()){
            Analytics.log("aoa_no_show_min_apertures_not_reached");
            Logger.log("OpenAppAds", "aoa_no_show_min_apertures_not_reached")
            return;
        }
        if(!hasPeriodBetweenAdsReached()){
            Analytics.log("aoa_no_show_period_not_reached");
            Logger.log("OpenAppAds", "aoa_no_show_period_not_reached")
            return;
        }

        if(cachedAppOpenAd == null){
            Analytics.log("aoa_no_show_null_ad");
            Logger.log("OpenAppAds", "aoa_no_show_null_ad")
            refreshCachedOpenAd();
            return
        }

        // isAdExpired is used here instead of isOpenAdAvailable, so the stale ad stays cached
        // until the availability check inside refreshCachedOpenAd clears it.
        if(isAdExpired()){
            Analytics.log("aoa_no_show_expired");
            Logger.log("OpenAppAds", "aoa_no_show_expired")
            refreshCachedOpenAd();
            return
        }

        // Checked after the ad checks, so a valid ad with no activity stays cached for the next
        // trigger.
        if(currentActivity == null){
            Analytics.log("aoa_no_show_no_activity");
            Logger.log("OpenAppAds", "aoa_no_show_no_activity")
            return
        }

        // if all pass well
        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isOpenAdAvailable() returns false.
                    cachedAppOpenAd = null
                    isShowingAd = false
                    Logger.log("OpenAppAds", "onAdDismissedFullScreenContent")

                    Analytics.log("aoa_show_close");
                    // Fetch an ad anew.
                    refreshCachedOpenAd();
                }

                // The cached ad is dropped and a new one is requested.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Drops the ad that failed to show and clears the showing flag, so the next
                    // trigger is not blocked, then asks for a replacement.
                    cachedAppOpenAd = null
                    isShowingAd = false
                    Logger.log("OpenAppAds", "onAdFailedToShowFullScreenContent: ${adError.message}")

                    Analytics.logTagged("aoa_show_error", adError.code.toString());
                    refreshCachedOpenAd();
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    isShowingAd = true;
                    // Storing the show time starts the six-hour gap that
                    // hasPeriodBetweenAdsReached measures; isShowingAd blocks further shows until
                    // dismissal or a show failure clears it.
                    adsLocalDataStorageProvider.setLastTimeShownMillis(timeProvider.currentInstant().toEpochMilli());
                    Logger.log("OpenAppAds", "onAdShowedFullScreenContent")
                    Analytics.log("aoa_show_success");
                }
                override fun onAdImpression() {
                    Analytics.log("aoa_impression_count");
                }
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Analytics.log("aoa_user_click");
                }
            }
        // Set the fullscreen callback
        cachedAppOpenAd?.fullScreenContentCallback = fullScreenContentCallback

        // Show the ad on the current activity
        currentActivity?.let {
            // show only starts presentation; the flags and stored time change later, in the
            // callbacks above.
            cachedAppOpenAd?.show(it)
        }
    }

    /**
     * Each guard returns without fetching; isOpenAdAvailable is checked last and also clears an
     * expired cached ad before fetchAppOpenAd starts.
     */
    override fun refreshCachedOpenAd() {
        Logger.log("OpenAppAds", "refreshCachedOpenAd")
        refreshRequested = true
        if(!isInitialized){
            Logger.log("OpenAppAds", "Can't refresh, Not yet initializated")
            return
        }
        if(isFetchInProgress){
            Logger.log("OpenAppAds", "Not necessary to refreshCachedOpenAd, already request in progress")
            return
        }
        if(!hasMinimalAperturesCounterBeenReached()){
            Logger.log("OpenAppAds", "Not necessary to refreshCachedOpenAd, minimal apertures counter not reached")
            return
        }
        if(!hasPeriodBetweenAdsReached()){
            Logger.log("OpenAppAds", "Not necessary to refreshCachedOpenAd, period between ads not reached")
            return
        }
        if (isOpenAdAvailable()) {
            Logger.log("OpenAppAds", "Not necessary to refreshCachedOpenAd, existing add is not expired")
            return
        }

        fetchAppOpenAd()
    }

    /**
     * When the ad is missing or expired, this also clears the cache, so calling it is one way
     * stale ads get dropped.
     */
    override fun isOpenAdAvailable(): Boolean {
        val isAvailable = cachedAppOpenAd != null && !isAdExpired()
        if(!isAvailable){
            cachedAppOpenAd = null
        }
        Logger.log("OpenAppAds", "isOpenAdAvailable: $isAvailable")
        return isAvailable
    }

    /**
     * Delegates, so this check can also clear an expired ad.
     */
    override fun isAdAvailable(): Boolean = isOpenAdAvailable()

    override fun loadAd() = refreshCachedOpenAd()

    override fun showAd() = showOpenAdIfAvailable()

    /**
     * Only drops the reference; a load already running still sets cachedAppOpenAd when it
     * finishes.
     */
    override fun releaseAd() {
        cachedAppOpenAd = null
    }

    /**
     * True from the ad's show callback until its dismissal or show failure.
     */
    override fun isAdShowing(): Boolean = isShowingAd

    /**
     * True from the start of a fetch until its load callback, or the showAds check, clears it.
     */
    override fun isAdLoading(): Boolean = isFetchInProgress
}
