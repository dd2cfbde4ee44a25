package ads.banner

import ads.AdUnitId
import adunits.AdUnitIdProvider
import adsconfig.AdsConfigurationProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A viewmodel that determines whether to show an ad banner.
 *
 * Ad banners are shown unless the ads configuration disables ads: the 'isShowAds' flag.
 *
 * When ads are disabled the state will be 'AdNotRequired'
 * When ads are enabled, the state will be 'AdRequired'
 */
class AdBannerViewModel(
    private val adPlacement: AdUnitId,
    private val adsConfigurationProvider: AdsConfigurationProvider,
    private val adUnitIdProvider: AdUnitIdProvider
): ViewModel() {

    sealed class AdBannerState {
        data class AdRequired(val adUnitId: String): AdBannerState()
        data object AdNotRequired: AdBannerState()
        data object Loading: AdBannerState()
    }
    /**
     * Stays Loading until the configuration lookup in init completes. If the ViewModel is cleared
     * first, the coroutine is cancelled and Loading is the last value seen.
     */
    private val mutableState = MutableStateFlow<AdBannerState>(AdBannerState.Loading)
    val state: StateFlow<AdBannerState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            val adsConfiguration = adsConfigurationProvider.getAdsConfig()
            if (adsConfiguration.showAds) {
                // The ad unit is resolved only when ads are shown, so the provider is never asked
                // when ads are disabled.
                val adUnitId = adUnitIdProvider.getAdUnitId(adPlacement)
                mutableState.update{ AdBannerState.AdRequired(adUnitId) }
            } else {
                mutableState.update { AdBannerState.AdNotRequired }
            }
        }
    }
}
