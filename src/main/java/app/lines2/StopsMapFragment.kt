/*
 * Shows nearby stops as markers on a Google map and opens a stop when its info window is tapped.
 * After the view is created the map loads asynchronously; onMapReady styles it, positions the
 * camera, installs listeners and helper binders, and only then subscribes to NearbyStopsViewModel
 * state. Each Success state replaces the stop list and runs onCameraIdle, which adds markers only
 * for stops inside the visible bounds that have none yet, tracked in visibleStopIds. Tapping an
 * info window passes the tagged UiStop to the view model, whose navigation events go to the
 * injected navigator.
 */
package app.lines2

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.alrofen.transit.telsaren.databinding.FragmentTelsarenStopsMapBinding
import com.alrofen.transit.shared.lib.ui.TintedLayerDrawable
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import common.R as CommonR
import app.ui.viewmodel.LocationContract
import mvi.EventObserver
import app.report.dpToPx
import app.report.hide
import app.report.show
import app.report.vectorToBitmap
import app.map.ui.MapLocationBinder
import app.map.ui.RetryViewBinder
import app.map.ui.UserLocationOverlay
import telsaren.R
import kotlin.LazyThreadSafetyMode
import binders.FavoriteStore
import logging.Logger
import navigation.ContextBoundStore
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.telsaren.favorites.NearbyStopsViewModel
import app.telsaren.favorites.NearbyStopsViewModel.NearbyStopsState
import java.util.HashSet

/**
 * The fragment registers itself as the map's camera-idle and info-window-click listener in
 * onMapReady, so those callbacks only fire once map has been assigned.
 */
class StopsMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {
    private var _binding: FragmentTelsarenStopsMapBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The owner producer returns this fragment, so the view model lives as long as the fragment
     * rather than its activity.
     */
    private val stopsViewModel: NearbyStopsViewModel by viewModel(ownerProducer = { this })

    private val chipColors: FavoriteStore by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    /**
     * The parameter lambda calls requireContext(), so the first access must happen while the
     * fragment is attached; here that is the first navigation event.
     */
    private val navigator: ContextBoundStore by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parametersOf(requireContext()) }
    private lateinit var map: GoogleMap
    private val markerHelper = RetryViewBinder()
    private val permissionHelper = MapLocationBinder()
    private val locationHelper = UserLocationOverlay()

    /**
     * Built lazily on the first marker and then reused for every marker, so the vector is
     * converted to a bitmap once per fragment instance.
     */
    private val stopIcon: Bitmap by lazy { requireContext().vectorToBitmap(CommonR.drawable.ic_stop_marker) }

    /**
     * Ids of stops that already have a marker, so repeated onCameraIdle() calls never add a second marker for
     * the same stop. It is cleared in onDestroyView(), so markers only accumulate while the map view lives.
     */
    private val visibleStopIds = HashSet<String>()
    /**
     * Stays uninitialized until the first Success state, which onCameraIdle checks with
     * isInitialized before reading it.
     */
    private lateinit var uiStops: List<UiStop>
    /**
     * Replacing the list re-runs onCameraIdle() at once, so stops already on screen get markers without
     * waiting for the camera to move. Stops whose ids are already recorded keep their existing
     * markers.
     */
    private fun setStops(data: List<UiStop>) {
        uiStops = data

        onCameraIdle()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap


        // A boolean resource chooses between two raw JSON map styles for the device configuration.
        val isSw600Dp = requireActivity().resources.getBoolean(CommonR.bool.is_sw600dp)
        if (isSw600Dp) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), CommonR.raw.map_style_sw600dp))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), CommonR.raw.map_style_default))
        }


        // Move the camera to the configured default position
        val lat = getString(R.string.default_map_lat).toDouble()
        val lng = getString(R.string.default_map_lng).toDouble()
        val zoom = getString(R.string.default_map_zoom).toFloat()
        val sin = LatLng(lat, lng)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(sin, zoom))

        map.uiSettings.run {
            isMapToolbarEnabled = false
            isCompassEnabled = false
            isIndoorLevelPickerEnabled = false
        }
        // getInfoWindow supplies the whole window, so getInfoContents is never needed and returns
        // null.
        val adapter: GoogleMap.InfoWindowAdapter = object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? = null
            override fun getInfoWindow(marker: Marker): View? = buildInfoWindow(marker)
        }

        map.setInfoWindowAdapter(adapter)
        map.setOnCameraIdleListener(this)
        map.setOnInfoWindowClickListener(this)

        // Observers are bound last on purpose: a Success state calls setStops and then onCameraIdle(), which
        // reads the lateinit map, so map must already be assigned here.
        initMapHelper(this, map, stopsViewModel)
        setupLocation(map, stopsViewModel.locationSource, viewLifecycleOwner)


        bindObservers()
    }

    /**
     * Builds the custom info window only for markers tagged with a UiStop, which onCameraIdle sets
     * on every marker it adds. For any other tag it returns null and the map falls back to its
     * default window.
     */
    private fun buildInfoWindow(marker: Marker): View? {
        val tag = marker.tag
        return if (tag is UiStop) {
            val infoWindow = layoutInflater.inflate(R.layout.stop_info_window, null).apply {
                val card = this.findViewById<View>(R.id.card)
                // The card background is a TintedLayerDrawable tinted with the stop card color
                // resource.
                card.background = TintedLayerDrawable(requireContext()).apply {
                    this.setTintColor(ContextCompat.getColor(this@StopsMapFragment.requireContext(), R.color.stop_card_color))
                }

                findViewById<TextView>(R.id.stop_human_id).text = tag.stop.humanId
                findViewById<TextView>(R.id.stop_description).text = tag.stop.description

                // One chip per entry in linesMap, each colored by chipColors for its line and
                // sized 20dp high; a stop with no lines shows an empty chip group.
                val chips = tag.linesMap.values
                for (line in chips) {
                    val chip =
                        Chip(requireContext(), null, R.attr.lineChipStyle).apply {
                            setChipBackgroundColorResource(chipColors.lineColorRes(line))
                            val size = requireContext().dpToPx(20f)
                            layoutParams = ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size)
                            text = line.humanId
                        }
                    findViewById<ChipGroup>(R.id.lines_chip_group).addView(chip)
                }
            }
            infoWindow
        } else {
            null
        }
    }

    /**
     * These methods forward to the three helper binders so the rest of the fragment deals only
     * with the fragment itself.
     */
    fun initMapHelper(fragment: Fragment, map: GoogleMap, viewModel: LocationContract) = permissionHelper.bindToViewModel(fragment, map, viewModel)
    fun setupRetryView(root: View, onRetryPressedAction: () -> Unit) = markerHelper.bind(root, onRetryPressedAction)
    fun setupLocation(
        map: GoogleMap,
        userLocationLiveData: LiveData<GeoPoint>,
        lifecycleOwner: LifecycleOwner,
    ) = locationHelper.attach(map, userLocationLiveData, lifecycleOwner)

    fun onPermissionsGranted(
        permissions: Array<out String>,
        grantResults: IntArray,
    ) = permissionHelper.onRequestPermissionsResult(permissions, grantResults)

    @Suppress("UNUSED_PARAMETER")
    private fun onRetryClicked(view: View) = stopsViewModel.stopLocationUpdates()
    fun showContent() = markerHelper.hideRetry()
    fun showError() = markerHelper.showRetry()
    fun isLocationRequest(requestCode: Int): Boolean = permissionHelper.isLocationRequest(requestCode)

    /**
     * Loading shows the progress indicator and hides the retry view; Success stores the stops
     * before hiding the progress; Error hides the progress and shows the retry view.
     */
    private fun bindObservers() {
        stopsViewModel.getState().observe(viewLifecycleOwner) { viewState ->
            when (viewState) {
                NearbyStopsState.Loading -> {
                    binding.progressIndicator.show()
                    showContent()
                }

                is NearbyStopsState.Success -> {
                    setStops(viewState.stops)
                    binding.progressIndicator.hide()
                    showContent()
                }

                NearbyStopsState.Error -> {
                    binding.progressIndicator.hide()
                    showError()
                }
            }
        }
        stopsViewModel.getStopsResult().observe(
            viewLifecycleOwner,
            EventObserver { navigationEvent: ContextBoundStore.NavigationEvent -> navigator.navigate(navigationEvent) },
        )
        // The floating action button calls stopLocationUpdates on the view model, while the retry
        // view set up in onViewCreated calls reloadStops.
        binding.floatingActionButton.setOnClickListener(::onRetryClicked)
    }

    /**
     * Runs after every camera movement and once for each new stop list. Below the minimum zoom no
     * markers are added; instead the camera animates up to it, and the idle after that animation
     * adds them. With a minimum of 15 and a camera at 12.5, 12.5 < 15, so the camera zooms to 15
     * and returns.
     */
    override fun onCameraIdle() {
        val zoom = resources.getInteger(R.integer.min_stops_zoom).toFloat()
        val currentZoom = map.cameraPosition.zoom
        if (currentZoom < zoom) {
            // Zoom controls are turned off once the camera has been pushed up to the minimum zoom.
            map.uiSettings.isZoomControlsEnabled = false
            map.animateCamera(CameraUpdateFactory.zoomTo(zoom))
            return
        }
        // Stops are only known once the first successful state arrived
        if (!::uiStops.isInitialized) return
        // Only stops inside the current visible bounds get markers, so panning later adds markers
        // for newly shown stops while older ones stay on the map.
        val visibleRegion = map.projection.visibleRegion
        val latLngBounds = visibleRegion.latLngBounds

        val ts = System.currentTimeMillis()
        uiStops.forEach {
            // A stop list holding the same id twice gets one marker, for the first entry seen.
            if (!visibleStopIds.contains(it.stop.id)) {
                val stopLatLng = LatLng(it.stop.lat.toDouble(), it.stop.lng.toDouble())
                if (latLngBounds.contains(stopLatLng)) {
                    val marker = map.addMarker(MarkerOptions().position(stopLatLng).icon(BitmapDescriptorFactory.fromBitmap(stopIcon)).anchor(0.5F, 0.5F))
                    // addMarker returns a nullable Marker; the id is recorded only when a marker
                    // exists, so a stop whose marker was not created is tried again on the next
                    // idle.
                    marker?.let { marker ->
                        marker.tag = it
                        visibleStopIds.add(it.stop.id)
                    }
                }
            }
        }
        // The elapsed time of the marker pass and the count of marked stops are written to the
        // log.
        val currentTimeMillis = System.currentTimeMillis()
        Logger.log("onCameraIdle elapsed: ${currentTimeMillis - ts} visible: ${visibleStopIds.size}")
    }

    override fun onInfoWindowClick(marker: Marker) {
        // The cast relies on every marker carrying a UiStop tag, as set in onCameraIdle.
        val tag = marker.tag as UiStop
        stopsViewModel.selectStop(tag.stop)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only results for the location request are forwarded; other request codes are ignored.
        if (isLocationRequest(requestCode)) {
            onPermissionsGranted(permissions, grantResults)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // The binding is created here and set back to null in onDestroyView, matching the
        // property's valid window.
        _binding = FragmentTelsarenStopsMapBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The map's markers go away with the view, so the recorded ids are dropped to let a
        // recreated map add markers again from the kept stop list.
        visibleStopIds.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The retry view is bound to mapLayout and reloads stops when pressed.
        setupRetryView(binding.mapLayout, stopsViewModel::reloadStops)
        // The cast expects the layout to hold a SupportMapFragment with id map; getMapAsync later
        // calls onMapReady, which completes the setup.
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        supportMapFragment.getMapAsync(this)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all its data comes from the view model and
         * injected objects.
         */
        fun newInstance(): StopsMapFragment = StopsMapFragment()
    }
}
