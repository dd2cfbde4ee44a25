/*
 * Follows the banner view model's state while the activity is started and either animates the ad
 * container shut or fills it with an anchored adaptive AdMob banner requested as collapsible at
 * the bottom. The view model receives the placement given to the constructor, and the same
 * placement is used in log messages. The container and divider are found by resource name, so the
 * layout must declare the "adsContainer" id. The AdView exists only after loadAd runs, and the
 * pause, resume and destroy overrides then pass the activity's lifecycle on to it.
 */
package ads.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import report.hide
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.divider.MaterialDivider
import ads.AdUnitId
import ads.banner.AdBannerViewModel
import resources.AdResources
import logging.Logger2
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.UUID

/**
 * A base [AppCompatActivity] that shows a collapsible banner ad, requested through the AdMob adapter.
 *
 * Each activity needs to specify the AdPlacementName.
 */
abstract class CollapsibleBannerActivity(private val adPlacementName: AdUnitId) : AppCompatActivity() {
    /**
     * Koin supplies adPlacementName as the parameter used to build the view model.
     */
    private val viewModel: AdBannerViewModel by viewModel { parametersOf(adPlacementName) }
    /**
     * Stays null until loadAd, so the lifecycle overrides do nothing for activities that never
     * request an ad.
     */
    private var adView: AdView? = null
    /**
     * Resolved by id name on first access; subclasses may override it with a view of their own.
     */
    open val adContainer: FrameLayout by lazy {
        findViewById(
            resources.getIdentifier(
                "adsContainer", "id", packageName
            )
        )
    }
    open val adDivider: MaterialDivider? by lazy {
        (findViewById(
            resources.getIdentifier(
                "adsDivider", "id", packageName
            )
        ))
    }
    /**
     * Width in dp, computed once on first use and then reused by every later loadAd. Example: a
     * 1080 px container at density 2.75 gives 392 dp after truncation.
     */
    open val adWidth: Int by lazy {
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density: Float = outMetrics.density
        // Falls back to the screen width while the container is not laid out yet
        val adWidthPixels: Float = adContainer.width.toFloat().takeIf { it != 0f } ?: outMetrics.widthPixels.toFloat()
        (adWidthPixels / density).toInt().also {
            Logger2.log("Calculated AdWidth: $adWidthPixels $it")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and begins again at
            // the next start.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        AdBannerViewModel.AdBannerState.Loading -> {
                            // do nothing
                        }

                        AdBannerViewModel.AdBannerState.AdNotRequired -> {
                            collapse()
                        }

                        is AdBannerViewModel.AdBannerState.AdRequired -> {
                            loadAd(state.adUnitId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes any banner and hides the divider at once, then shrinks the container only if it is
     * not already GONE.
     */
    private fun collapse() {
        adContainer.removeAllViews()
        adDivider?.hide()

        if (adContainer.visibility != View.GONE) {
            // Height is read before the animation so each frame scales from the same start. Height
            // and alpha follow the same value from 1 to 0 over 100 ms: a 150 px container is 60 px
            // high at 0.4.
            val initialHeight = adContainer.height
            val animation = ValueAnimator.ofFloat(1f, 0f)
            animation.duration = 100
            animation.interpolator = AccelerateInterpolator()

            animation.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                adContainer.layoutParams = adContainer.layoutParams.apply {
                    height = (initialHeight * value).toInt()
                }
                adContainer.alpha = value
            }

            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    adContainer.hide()
                }
            })

            animation.start()
        }
    }

    /**
     * Creates a new AdView inside the container, sizes the container, then sends the request.
     */
    private fun loadAd(adUnitId: String) {
        Logger2.log("Loading AdUnitId: $adUnitId")
        // Setup the banner placeholder
        adContainer.apply {
            setBackgroundResource(AdResources.adsBackground)
            adView = AdView(this@CollapsibleBannerActivity)
            addView(adView)
        }

        // Setting the container to the banner's computed height reserves the space before the ad
        // arrives.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        adContainer.layoutParams = adContainer.layoutParams.apply {
            height = adSize.getHeightInPixels(this@CollapsibleBannerActivity)
        }
        adView?.apply {
            this.adUnitId = adUnitId
            setAdSize(adSize)
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger2.log("Collapsible Ad $adPlacementName failed to load: ${adError.code} - ${adError.message}")
                }

                override fun onAdLoaded() {
                    Logger2.log("Collapsible Ad loaded: $adPlacementName")
                }
            }
            // These extras ask AdMob for a banner that collapses toward the bottom, with a new
            // random request id on every call.
            val extras = Bundle().apply {
                putString("collapsible", "bottom")
                putString("collapsible_request_id", UUID.randomUUID().toString())
            }
            loadAd(
                AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            )
        }
    }

    override fun onDestroy() {
        // Destroys the ad before the activity tears down.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // The ad is paused before the activity pauses and resumed only after it has resumed.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
