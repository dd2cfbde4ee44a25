package providers

/**
 * App-open ads: shown when the app comes to the foreground.
 */
interface AppOpenAdsProvider {
    fun isAdAvailable(): Boolean
    fun loadAd()
    fun showAd()
    fun releaseAd()
    fun isAdShowing(): Boolean
    fun isAdLoading(): Boolean

    fun hasMinimalAperturesCounterBeenReached(): Boolean
    fun hasPeriodBetweenAdsReached(): Boolean
    fun initOpenAppAdsProvider()
    fun showOpenAdIfAvailable()
    fun refreshCachedOpenAd()
    fun isOpenAdAvailable(): Boolean
}
