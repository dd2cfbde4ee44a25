package providers

import com.google.android.gms.ads.AdView

/**
 * Banner ads: builds a banner view of the given width, or null when no banner is shown.
 */
interface AdmobAdsProvider {
    fun initBannerAds()
    suspend fun createBannerAd(adWidth: Int): AdView?
}
