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
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import common.R as CommonR
import app.ui.viewmodel.LocationContract
import mvi.EventObserver
import extensions.dpToPx
import extensions.hide
import extensions.show
import extensions.vectorToBitmap
import app.map.ui.MapLocationBinder
import app.map.ui.RetryViewBinder
import app.map.ui.UserLocationOverlay
import telsaren.R
import kotlin.LazyThreadSafetyMode
import lines.FavoriteStore
import logging.Logger2
import navigation.ContextBoundStore
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.telsaren.favorites.NearbyStopsViewModel
import app.telsaren.favorites.NearbyStopsViewModel.NearbyStopsState
import java.util.HashSet

class StopsMapFragment : Fragment(), X7.e_2, X7.c_2.d_2, X7.c_2.b_2 {
    private var _binding: FragmentTelsarenStopsMapBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The owner is this fragment, so the view model lives as long as the fragment and is not
     * shared with the activity.
     */
    private val stopsViewModel: NearbyStopsViewModel by viewModel(ownerProducer = { this })

    private val chipColors: FavoriteStore by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    /**
     * The store is built on first use with requireContext(), so that first use must happen while
     * the fragment is attached.
     */
    private val navigator: ContextBoundStore by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) { parametersOf(requireContext()) }
    private lateinit var map: X7.c_2
    private val markerHelper = RetryViewBinder()
    private val permissionHelper = MapLocationBinder()
    private val locationHelper = UserLocationOverlay()

    /**
     * The bitmap is made once, on first use, and needs an attached context at that moment.
     */
    private val stopIcon: Bitmap by lazy { requireContext().vectorToBitmap(CommonR.drawable.ic_stop_marker) }

    /**
     * Ids of stops that already have a marker, so repeated R() calls never add a second marker for
     * the same stop. Nothing here clears it, so markers only accumulate while the fragment lives.
     */
    private val visibleStopIds = HashSet<String>()
    private lateinit var uiStops: List<UiStop>
    /**
     * Replacing the list re-runs R() at once, so stops already on screen get markers without
     * waiting for the camera to move. Stops whose ids are already recorded keep their existing
     * markers.
     */
    private fun setStops(data: List<UiStop>) {
        uiStops = data

        R()
    }

    override fun L(googleMap: X7.c_2) {
        map = googleMap


        val isSw600Dp = requireActivity().resources.getBoolean(CommonR.bool.is_sw600dp)
        if (isSw600Dp) {
            map.l(Z7.k_2.T(requireContext(), CommonR.raw.map_style_sw600dp))
        } else {
            map.l(Z7.k_2.T(requireContext(), CommonR.raw.map_style_default))
        }


        // Move the camera to the configured default position
        val lat = getString(R.string.default_map_lat).toDouble()
        val lng = getString(R.string.default_map_lng).toDouble()
        val zoom = getString(R.string.default_map_zoom).toFloat()
        val sin = LatLng(lat, lng)
        map.j(X7.b_2.c(sin, zoom))

        map.i().run {
            c(false)
            a(false)
            b(false)
        }
        val adapter: X7.c_2.a_2 = object : X7.c_2.a_2 {
            override fun h(marker: Z7.l_2): View? = null
            override fun d(marker: Z7.l_2): View? = buildInfoWindow(marker)
        }

        map.k(adapter)
        map.r(this)
        map.p(this)

        // Observers are bound last on purpose: a Success state calls setStops and then R(), which
        // reads the lateinit map, so map must already be assigned here.
        initMapHelper(this, map, stopsViewModel)
        setupLocation(map, stopsViewModel.locationLiveData(), viewLifecycleOwner)


        bindObservers()
    }

    private fun buildInfoWindow(marker: Z7.l_2): View? {
        val tag = marker.c()
        // A marker whose tag is not a UiStop gets null here instead of a custom view.
        return if (tag is UiStop) {
            // With a null parent, the root's layout_* attributes are not applied to the inflated
            // view.
            val infoWindow = layoutInflater.inflate(R.layout.stop_info_window, null).apply {
                val card = this.findViewById<View>(R.id.card)
                card.background = TintedLayerDrawable(requireContext()).apply {
                    this.setTintColor(ContextCompat.getColor(this@StopsMapFragment.requireContext(), R.color.stop_card_color))
                }

                findViewById<TextView>(R.id.stop_human_id).text = tag.stop.humanId
                findViewById<TextView>(R.id.stop_description).text = tag.stop.description

                // The lines from every list in linesMap become one chip each, so a line listed
                // under two keys shows up twice.
                val chips = tag.linesMap.values.flatten()
                for (line in chips) {
                    val chip =
                        Chip(requireContext(), null, R.attr.lineChipStyle).apply {
                            setChipBackgroundColorResource(chipColors.lineColorRes(line))
                            // The chip height is fixed at 20dp, converted to pixels for this
                            // screen.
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

    fun initMapHelper(fragment: Fragment, map: X7.c_2, viewModel: LocationContract) = permissionHelper.bindToViewModel(fragment, map, viewModel)
    fun setupRetryView(root: View, onRetryPressedAction: () -> Unit) = markerHelper.bind(root, onRetryPressedAction)
    fun setupLocation(
        map: X7.c_2,
        userLocationLiveData: LiveData<GeoPoint?>,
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

    private fun bindObservers() {
        stopsViewModel.state.observe(viewLifecycleOwner) { viewState ->
            when (viewState) {
                NearbyStopsState.Loading -> {
                    binding.progressBar.hide()
                    showContent()
                }

                is NearbyStopsState.Success -> {
                    setStops(viewState.stops)
                    binding.progressBar.show()
                    showContent()
                }

                NearbyStopsState.Error -> {
                    binding.progressBar.show()
                    showError()
                }
            }
        }
        stopsViewModel.stopsResult.observe(
            viewLifecycleOwner,
            EventObserver { navigationEvent: ContextBoundStore.NavigationEvent -> navigator.navigate(navigationEvent) },
        )
        binding.floatingActionButton.setOnClickListener(::onRetryClicked)
    }

    /**
     * Below min_stops_zoom this call only zooms in and returns, before checking uiStops, so it
     * never adds markers at a low zoom.
     */
    override fun R() {
        val zoom = resources.getInteger(R.integer.min_stops_zoom).toFloat()
        val currentZoom = map.g().b
        if (currentZoom < zoom) {
            map.i().f(false)
            map.f(X7.b_2.d(zoom))
            return
        }
        // Stops are only known once the first successful state arrived
        if (!::uiStops.isInitialized) return
        val visibleRegion = map.h().a()
        val latLngBounds = visibleRegion.e

        val ts = System.currentTimeMillis()
        // A stop is added only if it has no marker yet and lies inside the current bounds. When no
        // marker comes back, the id is not recorded, so a later call tries that stop again.
        uiStops.forEach {
            if (!visibleStopIds.contains(it.stop.id)) {
                val stopLatLng = LatLng(it.stop.lat.toDouble(), it.stop.lng.toDouble())
                if (latLngBounds.U(stopLatLng)) {
                    val marker = map.b(Z7.m_2().n0(stopLatLng).i0(Z7.c_2.b(stopIcon)).U(0.5F, 0.5F))
                    marker?.let { marker ->
                        marker.l(it)
                        visibleStopIds.add(it.stop.id)
                    }
                }
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        Logger2.log("onCameraIdle elapsed: ${currentTimeMillis - ts} visible: ${visibleStopIds.size}")
    }

    override fun U(marker: Z7.l_2) {
        val tag = marker.c() as UiStop
        stopsViewModel.selectStop(tag.stop)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only location permission results are forwarded; results for other request codes are
        // ignored.
        if (isLocationRequest(requestCode)) {
            onPermissionsGranted(permissions, grantResults)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        _binding = FragmentTelsarenStopsMapBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here so views are not held after they are destroyed; from now
        // until the next onCreateView, binding throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRetryView(binding.rootCl, stopsViewModel::onRetryPressed)
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        supportMapFragment.f0(this)
    }

    companion object {
        fun newInstance(): StopsMapFragment = StopsMapFragment()
    }
}
