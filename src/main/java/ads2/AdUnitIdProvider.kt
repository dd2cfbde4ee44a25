/*
 * Resolves the ad unit id string for a placement. When test ads are on, it returns a fixed test id
 * for each placement kind. Otherwise it reads the placement's fullName key from Firebase Remote
 * Config and falls back to fixed defaults when that key is absent.
 */
package ads2

import ads.AdUnitId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import logging.Logger

class AdUnitIdProvider(
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val showTestAds: Boolean
) : adunits.AdUnitIdProvider {

    override fun getAdUnitId(adPlacementName: AdUnitId): String {
        if (showTestAds) {
            val adUnitId = when (adPlacementName) {
                is AdUnitId.BannerAd,
                AdUnitId.DefaultBanner -> "ca-app-pub-3940256099942544/6300978111"
                AdUnitId.DefaultOpenApp -> "ca-app-pub-3940256099942544/1033173712"
            }
            Logger.debug("Using test ad unit id for ${adPlacementName.fullName}: $adUnitId")
            return adUnitId
        }

        // The key set is checked first so that an absent key takes the default branch below
        // instead of reading whatever getString returns for a missing key.
        val adUnitId =  if (firebaseRemoteConfig.getKeysByPrefix("").contains(adPlacementName.fullName)) {
            firebaseRemoteConfig.getString(adPlacementName.fullName).also {
                Logger.debug("Found ad unit id for ${adPlacementName.fullName}: $it")
            }
        } else {
            Logger.warn("Not found ad unit id for ${adPlacementName.fullName}, using default")
            when (adPlacementName) {
                is AdUnitId.BannerAd,
                AdUnitId.DefaultBanner -> "ca-app-pub-0000000000000000/0000000000"
                AdUnitId.DefaultOpenApp -> "ca-app-pub-0000000000000000/1111111111"
            }
        }

        return adUnitId
    }

    override fun getCollapsibleRatio(): Long {
        // Read straight from Remote Config on every call; nothing is cached here.
        return firebaseRemoteConfig.getLong("ad_collapsible_ratio")
    }

    companion object
}
