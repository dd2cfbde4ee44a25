/*
 * A ConstraintLayout tag that shows the rounded average price from an ItemViewModel's
 * pricesSummary flow and hides itself when that summary is null. The layout is inflated and hidden
 * at construction. Attaching to a window tints the background, gets the view model through Koin
 * and starts collecting on the view tree's lifecycle scope, keeping the Job so that detaching can
 * cancel it. Tapping the tag launches the CompanyApp.SpainElectricityFares package if it is
 * installed, otherwise opens PricesSummaryBottomSheet, and logs an analytics event either way.
 */
package com.torravel.pricessummarysubmodule.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.Analytics
import app.report.fadeIn
import app.report.isAppInstalled
import app.report.launchApp
import app.report.makeInvisible
import com.torravel.pricessummarysubmodule.databinding.PricesSummaryTagViewBinding
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent
import resources.R
import app.viewmodel.ItemViewModel
import kotlin.math.roundToInt

class PriceTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), KoinComponent {
    private val binding: PricesSummaryTagViewBinding
    /**
     * Holds the collection started in onAttachedToWindow; it is null while detached or when no
     * lifecycle owner was found.
     */
    private var job: Job? = null

    init {
        binding = PricesSummaryTagViewBinding.inflate(LayoutInflater.from(context), this)
        // Starts hidden so nothing shows before the first non-null summary arrives.
        makeInvisible()
    }
    override fun onDetachedFromWindow() {
        job?.cancel()
        job = null
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val successColor = ContextCompat.getColor(context, R.color.success)
        binding.tagBackground.background.setTint(successColor)

        // Requires the view's context to be an AppCompatActivity itself; a wrapped context would
        // fail this cast.
        val viewModel: ItemViewModel = (context as AppCompatActivity).get()

        // Collect the summary only while the owner is at least STARTED
        job = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            findViewTreeLifecycleOwner()?.lifecycle?.repeatOnLifecycle(Lifecycle.State.STARTED){
                launch {
                    viewModel.pricesSummary.collect { summary ->
                        if (summary == null) {
                            this@PriceTagView.makeInvisible()
                        } else {
                            this@PriceTagView.fadeIn()
                            // roundToInt rounds halves up, so an average of 12.5 shows as 13€.
                            binding.priceText.text = "${summary.averagePrice.roundToInt()}€"
                            // Reassigned on every non-null emission, replacing the previous
                            // listener.
                            binding.root.setOnClickListener {
                                val app = CompanyApp.SpainElectricityFares
                                if (context.isAppInstalled(app.packageName)) {
                                    context.launchApp(app.packageName)
                                } else {
                                    val bottomSheetDialog = PricesSummaryBottomSheet.newInstance()
                                    bottomSheetDialog.show((context as AppCompatActivity).supportFragmentManager, "PricesSummaryBottomSheetDialogFragment")
                                }
                                Analytics.log("price_tag_pressed")
                            }
                        }
                    }
                }
            }
        }
    }


}
