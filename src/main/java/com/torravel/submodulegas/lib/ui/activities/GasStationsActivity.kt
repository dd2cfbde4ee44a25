/*
 * Shows gas stations for a chosen fuel type and switches between a list fragment and a map
 * fragment. Both are driven by the state flow of a view model. onCreate wires the toolbar and
 * buttons, then collects state and navigation events while the screen is started. Each state
 * emission toggles the error layout and the fragment container, and showScreenMode swaps fragments
 * by tag. A fuel type picked in the dialog goes to the view model, and the toolbar title is read
 * again from state on each emission.
 */
package com.torravel.submodulegas.lib.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ads.AdUnitId
import ads.activity.BannerAdActivity
import app.fuel.GasStationsViewModel
import app.fuel.NavigationEvent
import app.fuel.RequestState
import app.fuel.ScreenMode
import app.gasstation.ui.GasFormatter
import gasstations.GasStationsListFragment
import app.gasstations.GasStationsMapFragment
import app.report.hide
import app.report.removeRestoredFragments
import app.report.show
import com.torravel.submodulegas.R
import com.torravel.submodulegas.databinding.ActivityGasStationsBinding
import com.torravel.submodulegas.domain.entities.FuelType
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class GasStationsActivity : BannerAdActivity(AdUnitId.DefaultBanner) {

    companion object

    /**
     * Assigned in onCreate before any listener or collector can touch it.
     */
    private lateinit var binding: ActivityGasStationsBinding
    /**
     * Resolved lazily through Koin, so the view model survives configuration changes.
     */
    private val viewModel: GasStationsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        removeRestoredFragments(savedInstanceState)
        binding = ActivityGasStationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sets the title once from the current state, so the toolbar has a title before the first
        // collected emission.
        binding.toolbar.title =
            GasFormatter.fuelTypeName(
                viewModel.state.value.selectedFuelType,
                this
            )
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.fuelTypeMenuItem -> {
                    showFuelTypePicker()
                }

                else -> {
                    // Only the fuel type item is handled, and any other menu item id throws.
                    throw IllegalArgumentException("Undefined menu item")
                }
            }
            // Returning true marks the click as consumed.
            true
        }

        binding.toolbar.setNavigationOnClickListener { finish() }

        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts on the next
            // start. Each collector gets its own launch because collect suspends, so both can run
            // side by side.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Idle shows the error layout and hides the fragments. Loading and Success
                    // hide the error layout and show the current mode, so a loading state already
                    // shows the list or map.
                    viewModel.state.collect { currentState ->
                        when (val requestState = currentState.requestState) {
                            RequestState.Idle -> {
                                showRoot()
                                hideFragmentContainer()
                            }
                            RequestState.Loading,
                            is RequestState.Success -> {
                                hideRoot()
                                showScreenMode(currentState.modeState)
                            }
                        }
                        // Refreshed on every emission, so selecting a new fuel type updates the
                        // title once the view model emits.
                        binding.toolbar.title =
                            GasFormatter.fuelTypeName(
                                viewModel.state.value.selectedFuelType,
                                this@GasStationsActivity
                            )
                    }
                }
                launch {
                    // A null event, or one whose getContent returns null, is ignored.
                    viewModel.adsEvents.collect { event ->
                        event?.getContent()?.let { navigation ->
                            when (navigation) {
                                is NavigationEvent.NavigateTo -> {
                                    // Turn-by-turn driving navigation, only when Google Maps can handle it
                                    val gmmIntentUri = Uri.parse("google.navigation:q=${navigation.location.lat},${navigation.location.lng}&mode=d")
                                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                                        setPackage("com.google.android.apps.maps")
                                    }
                                    // Without this check, startActivity would throw
                                    // ActivityNotFoundException when Google Maps is not installed.
                                    // In that case the tap does nothing.
                                    if (mapIntent.resolveActivity(packageManager) != null) {
                                        startActivity(mapIntent)
                                    }
                                }
                                is NavigationEvent.OpenStationPrices -> {
                                    openStationPrices(navigation.stationId)
                                }
                            }
                        }
                    }
                }
            }
        }

        binding.modeButton.setOnClickListener {
            viewModel.toggleSortOrder()
        }

        binding.errorLayout.retryButton.setOnClickListener {
            viewModel.retry()
        }
    }

    /**
     * Called only when the fragment manager holds no fragment with the mode's tag.
     */
    private fun createScreenFragment(screenMode: ScreenMode): Fragment {
        return when (screenMode) {
            ScreenMode.ListScreen -> GasStationsListFragment.newInstance()
            ScreenMode.MapScreen -> GasStationsMapFragment.create()
        }
    }

    private fun hideRoot() {
        binding.errorLayout.root.hide()
    }

    private fun hideFragmentContainer() {
        binding.fragmentContainer.hide()
    }

    private fun showRoot() {
        binding.errorLayout.root.show()
    }

    private fun showFuelTypePicker() {
        val currentFuelType = viewModel.state.value.selectedFuelType

        val fuelTypes = listOf(
            FuelType.Unleaded95,
            FuelType.Unleaded98,
            FuelType.DieselA,
            FuelType.DieselB,
            FuelType.DieselPremium,
            FuelType.CompressedNaturalGas,
            FuelType.LiquidNaturalGas,
            FuelType.LiquidPetrolGasses,
            FuelType.BioDiesel,
            FuelType.BioEthanol
        )

        val items = fuelTypes.map {
            GasFormatter.fuelTypeName(it, this)
        }.toTypedArray()

        // This is -1 when the current type is not in the list, and then the dialog opens with
        // nothing checked.
        val checkedItemIndex = fuelTypes.indexOf(currentFuelType)

        AlertDialogBuilder(this)
            .setTitle(R.string.fuel_type_picker_title)
            .setSingleChoiceItems(
                items,
                checkedItemIndex
            ) { dialog, index ->
                val fuelType = fuelTypes[index]
                // The index maps straight back to fuelTypes because items was built from that list
                // in the same order.
                viewModel.selectFuelType(fuelType)
                dialog.dismiss()
            }
            .show()
    }

    private fun openStationPrices(stationId: String) {
        GasPricesHistoricActivity.start(this, stationId)
    }

    /**
     * Runs on every Loading or Success emission, not only when the mode changes.
     */
    private fun showScreenMode(screenMode: ScreenMode) {
        binding.fragmentContainer.show()
        binding.modeButton.setImageResource(
            when (screenMode) {
                ScreenMode.MapScreen -> R.drawable.ic_map_mode
                ScreenMode.ListScreen -> R.drawable.ic_list_mode
            }
        )

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            android.R.animator.fade_in,
            android.R.animator.fade_out
        )

        // Visible fragments of the other mode are detached rather than removed, so they stay in
        // the manager for later. For example, going from list to map detaches the list fragment
        // here.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.isVisible && fragment.tag != screenMode.tag) {
                transaction.detach(fragment)
            }
        }

        // The tag lookup lets a mode reuse its fragment. A mode gets a new fragment only when no
        // fragment with its tag exists, and it is re-attached on later switches.
        val existingFragment = supportFragmentManager.findFragmentByTag(screenMode.tag)
        if (existingFragment == null) {
            val newFragment = createScreenFragment(screenMode)
            transaction.add(R.id.fragmentContainer, newFragment, screenMode.tag)
        } else {
            transaction.attach(existingFragment)
        }

        // commit is asynchronous, so the fragment changes take effect after this method returns.
        transaction.commit()
    }
}
