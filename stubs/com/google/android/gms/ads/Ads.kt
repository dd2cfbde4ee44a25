// Stand-in for the Google Mobile Ads SDK (play-services-ads), whose dependencies the registry doesn't
// serve: the classes and members the app calls. A banner request fills the banner with a plain
// placeholder (a grey strip saying "Ad"); app-open ads are in appopen/AppOpenAd.kt.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** An error with a code and a message; read both as `code`/`message` or `getCode()`/`getMessage()`. */
open class AdError(private val errorCode: Int, private val errorMessage: String) {
    @get:JvmName("code") val code: Int get() = errorCode
    @get:JvmName("message") val message: String get() = errorMessage
    fun getCode(): Int = errorCode
    fun getMessage(): String = errorMessage
}

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    override fun toString(): String = "LoadAdError($code, $message)"
}

/** Callbacks of a full-screen ad (app-open). */
abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** Request settings applied to every later ad request (test devices). */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(testDeviceIds: List<String>): Builder = apply { this.testDeviceIds = testDeviceIds.toList() }
        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}

/** SDK start: completes at once (on the main thread), keeps the request configuration and app volume. */
object MobileAds {
    @JvmStatic var requestConfiguration: RequestConfiguration = RequestConfiguration.Builder().build()
        private set
    @JvmStatic var appVolume: Float = 1f
        private set

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus()) }
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) { requestConfiguration = configuration }

    @JvmStatic
    fun setAppVolume(volume: Float) { appVolume = volume }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class AdSize(private val width: Int, private val height: Int) {
    /** Height in pixels at the context's density. */
    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        /** An anchored adaptive banner: the given width, about a sixth of it high (50 to 90 dp). */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width / 6).coerceIn(50, 90))
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder =
            apply { extras[adapterClass] = networkExtras }
        fun build(): AdRequest = AdRequest(extras)
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

/** A banner view: each request shows the placeholder and reports the ad loaded. */
class AdView(context: Context) : FrameLayout(context) {
    private var adUnitId: String? = null
    private var adSize: AdSize? = null
    private var adListener: AdListener? = null
    private var destroyed = false

    fun setAdUnitId(adUnitId: String) { this.adUnitId = adUnitId }
    fun setAdSize(adSize: AdSize) { this.adSize = adSize }
    fun setAdListener(adListener: AdListener) { this.adListener = adListener }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (!destroyed) {
                removeAllViews()
                addView(TextView(context).apply {
                    text = "Ad"
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.LTGRAY)
                    setTextColor(Color.BLACK)
                    contentDescription = adUnitId
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                adListener?.onAdLoaded()
            }
        }
    }

    fun pause() {}
    fun resume() {}
    fun destroy() { destroyed = true }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
