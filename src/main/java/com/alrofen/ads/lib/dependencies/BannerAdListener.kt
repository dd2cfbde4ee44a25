package com.alrofen.ads.lib.dependencies

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import logging.Logger

/**
 * Only logs load results under the "BannerAds" tag. It never retries and never changes the view.
 */
class BannerAdListener : AdListener() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Code to be executed when an ad request fails.
        Logger.log("BannerAds", "Managed Ad failed to load: ${adError.code} - ${adError.message}")
    }

    override fun onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        Logger.log("BannerAds", "Managed Ad loaded")
    }
}
