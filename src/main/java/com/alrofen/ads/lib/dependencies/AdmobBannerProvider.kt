/*
 * Builds AdMob adaptive banner views on demand, gated by the shared ads configuration.
 * initBannerAds prefetches that configuration on the main thread. createBannerAd fetches it itself
 * if the prefetch has not finished, so callers need not wait for init. Each banner uses the
 * managed ad unit and a BannerAdListener that logs load results.
 */
package com.alrofen.ads.lib.dependencies

import android.content.Context
import ads.AdsConfiguration
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import adsconfig.AdsConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import providers.AdmobAdsProvider
import kotlin.coroutines.CoroutineContext

class AdmobBannerProvider(
    private val application: Context,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val admobBannerAdUnitsConfig: AdmobBannerAdUnitsConfig
) : AdmobAdsProvider,
    CoroutineScope {

    companion object {
    }

    private val coroutineScope = SupervisorJob()

    /**
     * Assigned by initBannerAds or lazily by createBannerAd. It is read only after the
     * isInitialized check.
     */
    private lateinit var savedAdsConfiguration: AdsConfiguration

    override fun initBannerAds() {
        launch {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfig()
        }
    }

    /**
     * Returns null when ads are disabled. Otherwise it returns the view as soon as the
     * asynchronous load starts, so the view may be shown before an ad arrives. Example: adWidth
     * 360 requests an anchored adaptive size for 360 dp in the current orientation.
     */
    override suspend fun createBannerAd(adWidth: Int): AdView? {
        if (!::savedAdsConfiguration.isInitialized) {
            savedAdsConfiguration = adsConfigurationProvider.getAdsConfig()
        }
        if (!savedAdsConfiguration.showAds) {
            return null
        }

        // Create a banner ad. The ad size and ad unit ID must be set before calling load.
        val adView = AdView(application)
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                application, adWidth
            )
        )
        adView.setAdUnitId(admobBannerAdUnitsConfig.adUnitAdmobManagedBanner)
        adView.setAdListener(BannerAdListener())

        val adRequest = buildAdRequest(savedAdsConfiguration)
        adView.loadAd(adRequest)

        return adView
    }

    private fun buildAdRequest(adsConfiguration: AdsConfiguration): AdRequest {
        val adRequestBuilder = AdRequest.Builder()
        return adRequestBuilder.build()
    }

    /**
     * Main dispatcher plus a SupervisorJob, so a failure in one launched fetch does not cancel the
     * job that later launches share.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineScope

}
