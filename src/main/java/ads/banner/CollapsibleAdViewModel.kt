/*
 * Decides once, when the ViewModel is created, whether a banner is needed and whether it should be
 * collapsible, and publishes the result through state. The init coroutine reads the ads
 * configuration and then the collapsible ratio, and gets the ad unit id from adUnitIdProvider. In
 * the collapsible case it may request a derived placement instead of adPlacement, and each branch
 * replaces Loading with a single assignment.
 */
package ads.banner

import ads.AdUnitId
import ads.AdUnitId.BannerAd
import ads.AdUnitId.DefaultBanner
import adunits.AdUnitIdProvider
import adsconfig.AdsConfigurationProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import kotlin.random.Random

/**
 * A ViewModel that determines whether to show a collapsible ad banner.
 *
 * This ViewModel is responsible for determining if such an ad banner is required and needs
 * to be collapsible
 *
 * When ads are disabled the state will be 'AdNotRequired'
 * When ads are enabled, the state will be 'AdRequired'
 */
class CollapsibleAdViewModel(
    private val adPlacement: AdUnitId,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val adUnitIdProvider: AdUnitIdProvider
) : ViewModel() {

    /**
     * Stays Loading until the init coroutine has read the configuration and assigned a result.
     */
    private val mutableState = MutableStateFlow<CollapsibleAdState>(CollapsibleAdState.Loading)
    val state = mutableState

    sealed class CollapsibleAdState {
        data class AdRequired(val adUnitId: String, val isCollapsible: Boolean) :
            CollapsibleAdState()

        data object AdNotRequired : CollapsibleAdState()
        data object Loading : CollapsibleAdState()
    }

    init {
        viewModelScope.launch {
            val adsConfiguration = adsConfigurationProvider.getAdsConfig()
            if (adsConfiguration.showAds) {
                val collapsibleRatio = adUnitIdProvider.getCollapsibleRatio()
                Logger.log("collapsibleRatio is: $collapsibleRatio")
                // This placement skips the ratio check and is always collapsible, using its own ad
                // unit id rather than a _collapsible one.
                if (adPlacement.fullName == "ad_banner_quavira") {
                    Logger.log("${adPlacement.fullName} is always collapsible")
                    mutableState.value = CollapsibleAdState.AdRequired(
                        adUnitId = adUnitIdProvider.getAdUnitId(adPlacement),
                        isCollapsible = true
                    )
                } else if (collapsibleRatio == 0L) {
                    // A ratio of 0 turns collapsing off, so no random draw is made.
                    mutableState.value = CollapsibleAdState.AdRequired(
                        adUnitId = adUnitIdProvider.getAdUnitId(placement = adPlacement),
                        isCollapsible = false
                    )
                } else {
                    // Draws from 0 to 100 inclusive, so the ratio acts as a percentage: ratio 30
                    // passes for draws 0 to 30, which is 31 of 101 outcomes, and a ratio of 100 or
                    // more always passes.
                    val randomLong = Random.nextLong(101)
                    mutableState.value = if (randomLong <= collapsibleRatio && adPlacement is BannerAd) {
                        Logger.log("RandomLong: $randomLong <= $collapsibleRatio -> Collapsible")
                        // A BannerAd named home would request the unit for a BannerAd named
                        // home_collapsible.
                        CollapsibleAdState.AdRequired(
                            adUnitId = adUnitIdProvider.getAdUnitId(
                                BannerAd(name = "${adPlacement.name}_collapsible")
                            ), isCollapsible = true
                        )
                    } else if (randomLong <= collapsibleRatio && adPlacement is DefaultBanner) {
                        Logger.log("RandomLong: $randomLong <= $collapsibleRatio -> Collapsible")
                        // Every DefaultBanner shares the fixed default_collapsible placement.
                        CollapsibleAdState.AdRequired(
                            adUnitId = adUnitIdProvider.getAdUnitId(
                                BannerAd(name = "default_collapsible")
                            ), isCollapsible = true
                        )
                    } else {
                        // Also reached when the draw passes but adPlacement is neither BannerAd
                        // nor DefaultBanner, so the plain unit is used.
                        Logger.log("RandomLong: $randomLong > $collapsibleRatio -> NOT Collapsible")
                        CollapsibleAdState.AdRequired(
                            adUnitId = adUnitIdProvider.getAdUnitId(placement = adPlacement),
                            isCollapsible = false
                        )
                    }
                }
            } else {
                // With ads disabled, neither a ratio nor an ad unit id is fetched.
                mutableState.value = CollapsibleAdState.AdNotRequired
            }
        }
    }
}
