/*
 * Shows a banner ad in a subclass's ads container, driven by the state flow of a
 * CollapsibleAdViewModel created for the placement passed to the constructor. While the activity
 * is at least started, an AdRequired state builds one AdView, sizes the container to an adaptive
 * banner height and loads a standard or collapsible request. AdNotRequired clears the container
 * and shrinks and fades it out before hiding it. The created AdView receives the activity's pause,
 * resume and destroy calls.
 */
package ads.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.material.divider.MaterialDivider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.report.hide
import ads.AdUnitId
import ads.banner.CollapsibleAdViewModel
import ads.banner.CollapsibleAdViewModel.CollapsibleAdState
import resources.AdResources
import logging.Logger
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.UUID

// Base activity that shows a banner ad in its ads container while the view model asks for one
abstract class BannerAdActivity(
    private val adPlacementName: AdUnitId,
) : AppCompatActivity() {
    /**
     * Koin passes adPlacementName as the view model's constructor parameter.
     */
    private val viewModel: CollapsibleAdViewModel by viewModel<CollapsibleAdViewModel> {
        parametersOf(adPlacementName)
    }
    /**
     * Stays null until loadAd runs; once set, later AdRequired emissions do not load again, even
     * after removeAdWithAnimation.
     */
    private var adView: AdView? = null
    /**
     * The view id is resolved by name at runtime, so the subclass layout must contain a
     * FrameLayout with id adsContainer unless this is overridden.
     */
    open val adsContainer by lazy { findViewById<FrameLayout>(resources.getIdentifier("adsContainer", "id", packageName)) }
    /**
     * Nullable, so layouts without a divider still work.
     */
    open val adsDivider by lazy { findViewById<MaterialDivider?>(resources.getIdentifier("adsDivider", "id", packageName)) }
    /**
     * Evaluated once, in dp: with the container not yet measured (width 0), a 1080 px screen at
     * density 2.75 gives 392.
     */
    open val adWidth by lazy {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels: Float = adsContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        Logger.log("Calculated AdWidth: $adWidthPixels $adWidth")
        adWidth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // repeatOnLifecycle cancels collection below STARTED and restarts it on each return to
        // STARTED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    when (state) {
                        CollapsibleAdState.AdNotRequired -> removeAdWithAnimation()
                        is CollapsibleAdState.AdRequired -> {
                            if (adView == null) {
                                loadAd(state.adUnitId, state.isCollapsible)
                            }
                        }

                        // No UI change while the view model is still deciding.
                        CollapsibleAdState.Loading -> {}
                    }
                }
            }
        }
    }

    private fun removeAdWithAnimation() {
        // Views are cleared before the visibility check, so even an already-hidden container loses
        // its ad.
        adsContainer.removeAllViews()
        adsDivider?.hide()

        // Avoids animating a container that takes no space.
        if (adsContainer.visibility == View.GONE) {
            return
        }

        val initialHeight: Int = adsContainer.height

        // Runs from full size to zero in 100 ms, speeding up toward the end.
        val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        valueAnimator.duration = 100L
        valueAnimator.interpolator = AccelerateInterpolator()

        valueAnimator.addUpdateListener { updateAdHeight(initialHeight, it) }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The container is hidden only after it has shrunk to zero height.
                adsContainer.hide()
            }
        })

        valueAnimator.start()
    }

    private fun updateAdHeight(
        initialHeight: Int,
        valueAnimator: ValueAnimator,
    ) {
        val percentage = valueAnimator.animatedValue as Float
        val layoutParams = adsContainer.layoutParams
        // With initialHeight 150 and animated value 0.4, height becomes 60 px and alpha 0.4.
        layoutParams.height = (initialHeight * percentage).toInt()
        adsContainer.layoutParams = layoutParams
        adsContainer.alpha = percentage
    }


    private fun loadAd(
        adUnitId: String,
        isCollapsible: Boolean,
    ) {
        Logger.log("Loading AdUnitId: $adUnitId")
        adsContainer.setBackgroundResource(AdResources.background)

        adView = AdView(this).also {
            adsContainer.addView(it)
        }

        // Setting the container height before the request reserves the banner's space, so content
        // does not jump when the ad arrives.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        val params = adsContainer.layoutParams
        params.height = adSize.getHeightInPixels(this)
        adsContainer.layoutParams = params

        adView?.apply {
            setAdUnitId(adUnitId)
            setAdSize(adSize)
            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger.log("Banner Ad $adPlacementName failed to load: ${adError.getCode()} - ${adError.getMessage()}")
                }

                override fun onAdLoaded() {
                    Logger.log("Banner Ad loaded: $adPlacementName")
                    // Nothing to do
                }
            })
            // Collapsible requests send AdMob network extras anchoring the collapse to the bottom,
            // with a fresh random request id each time.
            loadAd(
                if (isCollapsible) {
                    AdRequest.Builder()
                        .addNetworkExtrasBundle(
                            AdMobAdapter::class.java,
                            Bundle().apply {
                                putString("collapsible", "bottom")
                                putString("collapsible_request_id", UUID.randomUUID().toString())
                            }
                        )
                        .build()
                } else {
                    AdRequest.Builder().build()
                }
            )
        }
    }

    override fun onDestroy() {
        // Releases the ad before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // The ad is paused before the activity pauses and resumed only after it resumes.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
