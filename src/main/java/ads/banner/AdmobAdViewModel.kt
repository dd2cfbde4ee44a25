/*
 * Holds one banner AdView for the UI, which stays null until loadAd runs; loadAd builds a banner
 * of the given width through admobAdsProvider on viewModelScope and publishes it through ad.
 */
package ads.banner

import com.google.android.gms.ads.AdView
import providers.AdmobAdsProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdmobAdViewModel(private val admobAdsProvider: AdmobAdsProvider) : ViewModel() {

    private val mutableAd = MutableStateFlow<AdView?>(null)
    val ad = mutableAd.asStateFlow()

    fun loadAd(width: Int) {
        viewModelScope.launch {
            mutableAd.update {
                admobAdsProvider.createBannerAd(width)
            }
        }
    }
}
