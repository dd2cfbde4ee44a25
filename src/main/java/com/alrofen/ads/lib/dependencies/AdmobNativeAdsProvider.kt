/*
 * Fulfils NativeAdsProvider with an init step that only sets the initialized flag to true and
 * writes a log entry.
 */
package com.alrofen.ads.lib.dependencies

import android.content.Context
import adsconfig.AdsConfigurationProvider
import logging.Logger
import providers.NativeAdsProvider

class AdmobNativeAdsProvider(
    private val application: Context,
    private val adsConfigurationProvider: AdsConfigurationProvider,
) : NativeAdsProvider {
    companion object {
    }

    private var initialized = false

    override fun initNativeAds() {
        initialized = true
        Logger.log("AdmobNativeAdsProvider", "initNativeAdsProvider")
    }
}
