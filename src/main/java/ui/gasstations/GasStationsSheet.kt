/*
 * Shows a bottom sheet promoting another app. Tapping its name, icon, description or download
 * button passes that app's package name and a fixed referrer string to showRateDialog, then logs
 * an analytics event. The view binding is inflated in onCreateView and cleared in onDestroy.
 */
package ui.gasstations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.Analytics
import app.report.showAppInGooglePlayWithConsent as showRateDialog
import com.torravel.submodulegas.databinding.BottomFragmentGasStationsAppBinding
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class GasStationsSheet : BottomSheetDialogFragment() {

    private var binding: BottomFragmentGasStationsAppBinding? = null
    /**
     * A single listener is shared by all four clickable views, so each tap takes the same path.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { v -> openStorePage(v) }

    private fun openStorePage(view: View?) {
        val context = requireContext()
        context.showRateDialog(CompanyApp.SpainGasStations.packageName, "&referrer=utm_source%3Dgastag%26utm_medium%3Dlink")
        Analytics.log("gas_tag_download")
    }

    /**
     * Throws a NullPointerException if called before onCreateView or after onDestroy has cleared
     * the binding.
     */
    private fun requireBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BottomFragmentGasStationsAppBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, so the binding is already set here.
        requireBinding().appName.setOnClickListener(clickListener)
        requireBinding().appIcon.setOnClickListener(clickListener)
        requireBinding().appDescription.setOnClickListener(clickListener)
        requireBinding().downloadButton.setOnClickListener(clickListener)
    }

    companion object {
        fun newInstance() = GasStationsSheet()
    }
}
