package adsconfig

import ads.AdsConfiguration

/**
 * Whether ads are shown, and how.
 */
interface AdsConfigurationProvider {
    suspend fun shouldShowAds(): Boolean
    suspend fun getAdsConfig(): AdsConfiguration
}
