package providers

/**
 * Native ads.
 */
interface NativeAdsProvider {
    fun initNativeAds()
}
