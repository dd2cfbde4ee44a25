// Stand-in for the Google Mobile Ads SDK app-open ad (see ../Ads.kt): every load fills with a plain
// placeholder ad; showing it opens a full-screen dialog saying "Ad" until the user closes it.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(appOpenAd: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    /** The placeholder: a full-screen dialog; closing it (back or tap) dismisses the ad. */
    private class PlaceholderAd(val adUnitId: String) : AppOpenAd() {
        override fun show(activity: Activity) {
            val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(TextView(activity).apply {
                text = "Ad"
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                contentDescription = adUnitId
                setOnClickListener { dialog.dismiss() }
            })
            dialog.setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
            dialog.show()
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
        }
    }

    companion object {
        /** Answers on the main thread with a placeholder ad for the unit. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(PlaceholderAd(adUnitId)) }
        }
    }
}
