/*
 * Decides, on creation, whether an app-open ad comes before the news item with this slug, and
 * publishes Loading followed by Ready or ReadyWithOpenAd. Ads need the configuration to allow
 * them, and the provider must report that both the minimal apertures counter and the period
 * between ads have been reached. When allowed, it loads an ad and polls for it for a short while.
 */
package app.news.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import providers.AppOpenAdsProvider as AdsProvider
import adsconfig.AdsConfigurationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger

internal class OpenAppAdViewModel(
    private val adsProvider: AdsProvider,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val slug: String,
) : ViewModel() {
    internal companion object

    private val _uiState: MutableStateFlow<OpenAppAdState> = MutableStateFlow(OpenAppAdState.Loading)
    internal val uiState: StateFlow<OpenAppAdState> = _uiState.asStateFlow()

    init {
        waitForAds()
    }

    private fun waitForAds(){
        viewModelScope.launch {
            _uiState.value = OpenAppAdState.Loading

            val shouldShowAds:Boolean = adsConfigurationProvider.shouldShowAds()
            Logger.b(tag = "OpenAppAds", msg = "shouldShowAds: $shouldShowAds")
            // If any condition fails, no ad is loaded. The provider checks short-circuit, so they
            // are not called at all when the configuration turns ads off.
            if(!shouldShowAds || !(adsProvider.hasMinimalAperturesCounterBeenReached() && adsProvider.hasPeriodBetweenAdsReached()) ){
                _uiState.value = OpenAppAdState.Ready(slug)
                return@launch
            }
            adsProvider.loadAd()
            val startTime = System.currentTimeMillis()
            Logger.b(tag = "OpenAppAds", msg = "Adding extra loading time for Open App $startTime")
            val extraLoadingTime = 5_000L
            val waitDelay = 500L
            var waitedTime = 0L
            // It polls every 500 ms for at most 5 000 ms, which is ten delays if no ad ever
            // appears. waitedTime adds up the delays, not the real elapsed time.
            while (waitedTime < extraLoadingTime && !adsProvider.isOpenAdAvailable()){
                delay(waitDelay)
                waitedTime += waitDelay
                Logger.b(tag = "OpenAppAds", msg = "Adding extra loading time for Open App, waitedTime: $waitedTime")
            }
            // Availability is checked once more because the loop may end on timeout. An ad that
            // arrives after the last poll still gives ReadyWithOpenAd.
            if(adsProvider.isOpenAdAvailable()){
                _uiState.value = OpenAppAdState.ReadyWithOpenAd(slug)
                return@launch
            }

            _uiState.value = OpenAppAdState.Ready(slug)

        }
    }
}
