/*
 * Shows a bottom sheet with the day's maximum, average and minimum prices and their date, and
 * turns taps on its download area into a store link to another app. Prices come from the view
 * model's pricesSummary flow and are written into the views held by the binding. The binding
 * exists from onCreateView until onDestroy, and requireBinding may only be read in that span.
 */
package com.torravel.pricessummarysubmodule.lib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.Analytics
import app.report.showAppInGooglePlayWithConsent as showRateDialog
import com.torravel.pricessummarysubmodule.databinding.PricesSummaryBottomSheetBinding
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.viewmodel.ItemViewModel

class PricesSummaryBottomSheet : BottomSheetDialogFragment() {
    companion object {
        fun newInstance() = PricesSummaryBottomSheet()
    }

    private var binding: PricesSummaryBottomSheetBinding? = null

    /**
     * Non-null view of binding that throws if read before onCreateView or after onDestroy has
     * cleared it.
     */
    private val requireBinding: PricesSummaryBottomSheetBinding
        get() = binding!!

    private val viewModel: ItemViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PricesSummaryBottomSheetBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Collection restarts each time the view reaches STARTED and is cancelled when it stops,
        // so views are only written while the view lifecycle is active.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null summary is skipped, so the texts from the last non-null summary stay on
                // screen.
                viewModel.pricesSummary.collect { dayPricesSummary ->
                    dayPricesSummary?.let{
                        // roundToInt rounds halves up, so 12.5 shows as "13€" and 12.4 as "12€".
                        // It throws on NaN.
                        requireBinding.maxPrice.text = "${it.maxPrice.roundToInt()}€"
                        requireBinding.averagePrice.text = "${it.averagePrice.roundToInt()}€"
                        requireBinding.minPrice.text = "${it.minPrice.roundToInt()}€"
                        requireBinding.currentDate.text = it.localDateISO
                    }
                }
            }
        }


        // All four views share one listener, so a tap anywhere in the download area has the same
        // effect.
        requireBinding.downloadButton.setOnClickListener(clickListener)
        requireBinding.downloadContainer.setOnClickListener(clickListener)
        requireBinding.downloadIcon.setOnClickListener(clickListener)
        requireBinding.downloadTitle.setOnClickListener(clickListener)
    }

    /**
     * Opens CompanyApp.SpainElectricityFares by package name with a URL-encoded referrer query,
     * then logs the "price_tag_download" event.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {
        val context = requireContext()
        context.showRateDialog(
            CompanyApp.SpainElectricityFares.packageName,
            "&referrer=utm_source%3Dpricetag%26utm_medium%3Dlink"
        )
        Analytics.log("price_tag_download")
    }
}
