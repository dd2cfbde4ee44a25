/*
 * Shows bus stops as markers on a Google map and passes the user's actions to the presenter, which
 * answers through the view methods below. onCreateView wires the floating button to refreshStops.
 * onViewCreated finds or adds the child map fragment, ties the presenter to the view lifecycle and
 * asks for the map. onMapReady then sets up the info windows and makes the first refreshStops
 * call. Each marker carries its StopInfo as its tag, which is how the info window and its click
 * find the stop again. The button also acts as the loading indicator: it is hidden while loading
 * and shown again once stops, an error or a missing location arrive.
 */
package com.alrofen.transit.bus.lib.ui

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.report.vectorToBitmap
import busresources.DimenRes
import com.alrofen.transit.bus.databinding.BusStopInfoWindowBinding
import com.alrofen.transit.bus.databinding.FragmentZenteVikBinding
import com.alrofen.transit.bus.mvp.presenter.BusStopsMapsTabPresenter
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import favorites.firestore.LineLabelBinder
import navigation.Navigator
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import sharedres.IntegerRes

/**
 * The bus section's stops-map tab, the view of [BusStopsMapsTabPresenter]: the bus stops on a map
 * that moves to the user's location; a stop's info window opens its times, the button reloads the
 * stops.
 */
class BusStopsMapsTabFragment : Fragment(), BusStopsMapsTabPresenter.BusStopsMapsTabView,
    OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    companion object {
        fun create() = BusStopsMapsTabFragment()
    }

    private var binding: FragmentZenteVikBinding? = null

    private val presenter: BusStopsMapsTabPresenter by lazy {
        // Resolved from Koin on first use, with this fragment as the view and a Navigator built
        // for the host activity; requireActivity means that first use must come while the fragment
        // is attached.
        getKoin().get { parametersOf(this, getKoin().get<Navigator> { parametersOf(requireActivity()) }) }
    }

    private val lineLabels: LineLabelBinder by inject()

    /**
     * Set only between onMapReady and onDestroyView; view methods that find it null do nothing.
     */
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentZenteVikBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.fab.setOnClickListener { presenter.refreshStops() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a recreation the child fragment manager still holds the earlier map fragment, so
        // it is reused. A new one is added only when none is found, and commitNow makes it present
        // before getMapAsync is called on it.
        val mapFragment = childFragmentManager.findFragmentById(binding!!.mapContainer.id) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(binding!!.mapContainer.id, it).commitNow()
            }
        viewLifecycleOwner.lifecycle.addObserver(presenter)
        mapFragment.getMapAsync(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both refer to the destroyed view, so clearing them makes later presenter calls to
        // showStops, showLocation or the loading methods return without effect.
        binding = null
        map = null
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), IntegerRes.mapStyle))
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Returning null here keeps the default window frame and lets getInfoContents fill
            // only its inside.
            override fun getInfoWindow(marker: Marker): View? = null

            override fun getInfoContents(marker: Marker): View? {
                // A marker without a StopInfo tag gets the default contents.
                val stop = marker.tag as? StopInfo ?: return null
                val window = BusStopInfoWindowBinding.inflate(layoutInflater)
                window.detailText.text = stop.humanId
                window.subtitleText.text = stop.description
                lineLabels.bindLineLabels(requireContext(), stop.lineIds, stop.humanLineIds, window.linesTv)
                return window.root
            }
        })
        googleMap.setOnInfoWindowClickListener(this)
        // Stops are first requested here, once a map exists to draw them on.
        presenter.refreshStops()
    }

    override fun onInfoWindowClick(marker: Marker) {
        (marker.tag as? StopInfo)?.let { presenter.navigateToStop(it) }
    }

    override fun showStops(stops: List<StopInfo>) {
        val map = map ?: return
        // One icon is built per call and shared by all markers of that call.
        val icon = BitmapDescriptorFactory.fromBitmap(requireContext().vectorToBitmap(DimenRes.joint))
        // Clearing removes the previous refresh's markers, so after each call the map shows just
        // the given list.
        map.clear()
        stops.forEach { stop ->
            map.addMarker(
                MarkerOptions()
                    .position(LatLng(stop.lat.toDouble(), stop.lng.toDouble()))
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
            )?.tag = stop
        }
        hideLoading()
    }

    override fun showLocation(geoPoint: GeoPoint) {
        // Moves the camera with animation to the point at zoom 16; it does nothing before the map
        // is ready or after the view is gone.
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(geoPoint.lat, geoPoint.lng), 16f))
    }

    /**
     * Asks for both fine and coarse location in one request with request code 1, so the user can
     * grant either.
     */
    @Suppress("DEPRECATION")
    override fun showPermissionRequest() =
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)

    /** The map stays where it is; the button stays at hand to reload. */
    override fun showError() = hideLoading()

    /**
     * With no location to show, the map stays where it is and only the button comes back.
     */
    override fun onLocationUnavailable() = hideLoading()

    override fun showLoading() {
        binding?.fab?.hide()
    }

    override fun hideLoading() {
        binding?.fab?.show()
    }
}
