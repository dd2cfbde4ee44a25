/*
 * Lets the user pick an origin and a destination, then shows the transit directions between them.
 * Taps go to QuaviRaViewModel, which answers with state, drawn by render, and with one-off events,
 * handled by onEvent. The prompt events open the Places autocomplete screen, and its result is
 * handed back to the view model as origin or destination. The searchingOrigin flag links each
 * search launch to its result, and it is saved with the instance state because the activity may be
 * recreated while the search is open. Both flows are collected only while the activity is started.
 */
package com.torravel.quavira.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.planner.LocationName
import app.planner.PlannerConfig
import app.planner.UiDirections
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete
import com.google.android.material.snackbar.Snackbar
import com.torravel.quavira.databinding.ActivityQuaviraBinding
import directions.ui.DirectionsAdapter
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import quavira.QuaviRaViewModel
import quavira.QuaviRaViewModel.UiEvent
import java.util.Locale

/**
 * Trip planner screen (QuaviRa): origin (by default the current location), destination picked with
 * the Places search, and the transit directions between them as a list of steps.
 */
class QuaviRaActivity : AppCompatActivity() {

    private val viewModel: QuaviRaViewModel by viewModel()
    private val plannerConfig: PlannerConfig by inject()

    private lateinit var binding: ActivityQuaviraBinding
    private val directionsAdapter = DirectionsAdapter()
    /**
     * The directions last passed to the adapter, kept so that a state changing only names or
     * loading leaves the list and summary alone.
     */
    private var shownDirections: UiDirections? = null

    /** Which end the open place search sets. */
    private var searchingOrigin = false

    /**
     * Registered as a field so that it exists before the activity starts, as the activity result
     * API requires.
     */
    private val placeSearch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // A cancelled search, or a place without a location, changes nothing.
        if (result.resultCode != RESULT_OK || data == null) {
            return@registerForActivityResult
        }
        val place = BasicPlaceAutocomplete.getPlaceFromIntent(data) ?: return@registerForActivityResult
        val location = place.location ?: return@registerForActivityResult
        // Falls back to the formatted address, then to the coordinates as text, e.g. "1.5, 2.25".
        val name = place.displayName ?: place.formattedAddress ?: "${location.latitude}, ${location.longitude}"
        val geoPoint = GeoPoint(location.latitude, location.longitude)
        if (searchingOrigin) {
            viewModel.setOrigin(geoPoint, name)
        } else {
            viewModel.setDestination(geoPoint, name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored first, so a search result delivered after recreation fills the right end.
        searchingOrigin = savedInstanceState?.getBoolean(SEARCHING_ORIGIN) ?: false
        binding = ActivityQuaviraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.directionsRv.layoutManager = LinearLayoutManager(this)
        binding.directionsRv.adapter = directionsAdapter

        binding.originTv.setOnClickListener { viewModel.showOriginPrompt() }
        binding.destinationTv.setOnClickListener { viewModel.showDestinationPrompt() }
        binding.myLocationButton.setOnClickListener { viewModel.setOriginToMyLocation() }
        binding.swapButton.setOnClickListener { viewModel.swapOriginAndDestination() }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                // Each event is unwrapped with getContent and skipped when that gives null.
                launch { viewModel.events.collect { event -> event?.getContent()?.let { onEvent(it) } } }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SEARCHING_ORIGIN, searchingOrigin)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun render(state: QuaviRaViewModel.QuaviRaState) {
        binding.originTv.text = state.originName?.let { nameOf(it) }
        binding.destinationTv.text = state.destinationName?.let { nameOf(it) }
        binding.progressBar.isVisible = state.isLoading

        val directions = state.uiDirections
        // Directions equal (by ==) to those already shown skip the rest, so the adapter is not
        // refilled on every state emission.
        if (directions == shownDirections) {
            return
        }
        shownDirections = directions
        if (directions != null) {
            directionsAdapter.setDirections(directions)
            // Minutes are rounded up and kilometres keep one decimal: 3,661 s and 12,345 m show as
            // 62 and 12.3, the latter with the locale's decimal mark.
            binding.summaryTv.text = getString(
                R.string.planner_summary,
                ((directions.durationSecs + 59) / 60).toInt(),
                String.format(Locale.getDefault(), "%.1f", directions.distanceMeters / 1000.0)
            )
            binding.summaryTv.isVisible = true
            binding.messageTv.isVisible = false
        } else {
            // With no directions, the list is emptied, the summary is hidden and the message view
            // is shown instead.
            directionsAdapter.clear()
            binding.summaryTv.isVisible = false
            binding.messageTv.isVisible = true
        }
    }

    private fun onEvent(event: UiEvent) {
        when (event) {
            UiEvent.OriginPrompt -> openPlaceSearch(origin = true)
            UiEvent.DestinationPrompt -> openPlaceSearch(origin = false)
            // These messages go into messageTv, which stays visible only while no directions are
            // shown.
            UiEvent.OutOfServiceArea -> showMessage(R.string.planner_out_of_area)
            UiEvent.NoRoutesAvailable -> showMessage(R.string.planner_no_routes)
            UiEvent.UnableToDetermineYourCurrentLocation -> showMessage(R.string.planner_no_location)
            UiEvent.LocationPermissionIsRequired -> showMessage(R.string.planner_location_required)
            // This screen shows the route as a list; there is no map to move.
            is UiEvent.CenterMap -> Unit
        }
    }

    private fun showMessage(messageResId: Int) {
        // The message is kept in messageTv and also shown once in a Snackbar.
        binding.messageTv.setText(messageResId)
        Snackbar.make(binding.root, messageResId, Snackbar.LENGTH_LONG).show()
    }

    private fun nameOf(locationName: LocationName): String = when (locationName) {
        is LocationName.NamedLocation -> locationName.name
        LocationName.UnnamedLocation -> getString(R.string.planner_unnamed_location)
    }

    /** Places search biased to the planner's service area and restricted to its country. */
    private fun openPlaceSearch(origin: Boolean) {
        // Set before launching so that the result callback knows which end to fill.
        searchingOrigin = origin
        val area = plannerConfig.serviceArea()
        // The corner values are text; a comma is replaced by a point before parsing, so "41,6"
        // reads as 41.6.
        fun String.toCoordinate() = replace(",", ".").toDouble()
        val intent = BasicPlaceAutocomplete.createIntent(this) {
            // RectangularBounds takes the south-west corner first, then the north-east. The bias
            // only favours results inside the area, while setCountries restricts them.
            setLocationBias(
                RectangularBounds.newInstance(
                    LatLng(area.swLat.toCoordinate(), area.swLng.toCoordinate()),
                    LatLng(area.neLat.toCoordinate(), area.neLng.toCoordinate())
                )
            )
            // The point from which the search measures distances to its results.
            setOrigin(LatLng(plannerConfig.locationBias.lat, plannerConfig.locationBias.lng))
            setCountries(listOf(plannerConfig.country))
        }
        placeSearch.launch(intent)
    }

    companion object {
        private const val SEARCHING_ORIGIN = "searching_origin"

        /**
         * Opens the planner with no extras, so all its input comes from the view model and the
         * user.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, QuaviRaActivity::class.java))
        }
    }
}
