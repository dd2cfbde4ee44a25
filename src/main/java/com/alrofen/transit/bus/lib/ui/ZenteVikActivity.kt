/*
 * Shows bus stops as markers on a Google map and opens a stop when its info window is tapped.
 * Loading cannot start in onFirstResume. onCreate requests the map asynchronously, and onMapReady
 * stores it, styles it, builds the marker bitmap and only then asks the presenter for stops. The
 * presenter replies through showStops, which adds one marker per stop and records it in
 * stopsByMarker. The custom info window and the click listener both look stops up in that map.
 */
package com.alrofen.transit.bus.lib.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import appresources.Anims
import appresources.IntegerRes
import ads.activity.SimpleAdsActivity
import busresources.DimenRes
import app.report.vectorToBitmap
import busresources.ViewIds
import com.alrofen.transit.bus.databinding.ActivityZenteVikBinding
import com.alrofen.transit.bus.databinding.BusStopInfoWindowBinding
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.LatLng
import favorites.firestore.LineLabelBinder
import navigation.Navigator
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.bus.presenter.StopListPresenter

class ZenteVikActivity : SimpleAdsActivity(), OnMapReadyCallback, StopListPresenter.StopListView,
    GoogleMap.OnInfoWindowClickListener {

    private lateinit var binding: ActivityZenteVikBinding
    val navigator: Navigator by inject { parametersOf(this) }
    /**
     * Koin resolves the navigator first, with this activity, because it is passed as a parameter
     * to the presenter.
     */
    private val presenter: StopListPresenter by inject { parametersOf(this, navigator) }
    /**
     * Both lateinit fields are assigned in onMapReady, and reading either one earlier throws.
     * showStops reads both, so it depends on loading being started there.
     */
    lateinit var map: GoogleMap
    lateinit var jointBitmap: Bitmap
    private val lineLinksFormatter: LineLabelBinder by inject()
    override fun getPresenter(): BasePresenter = presenter

    /**
     * Links each marker to its stop so that info-window rendering and clicks can recover the stop
     * data. It is filled only in showStops.
     */
    private val stopsByMarker = mutableMapOf<Marker, StopInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZenteVikBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        (supportFragmentManager.findFragmentById(ViewIds.mapFragment) as SupportMapFragment).getMapAsync(this)
    }
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                IntegerRes.mapStyle
            )
        )
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isCompassEnabled = false

        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Returning null here keeps the map's default window frame, and getInfoContents
            // supplies just the inner view.
            override fun getInfoWindow(p0: Marker): View? = null

            override fun getInfoContents(marker: Marker): View? {
                return buildInfoWindow(marker)
            }
        })
        map.setOnInfoWindowClickListener(this)
        // The bitmap is built before loadStops so that every marker created in showStops can use
        // it.
        this.jointBitmap = vectorToBitmap(DimenRes.joint)
        presenter.loadStops()
    }

    companion object

    /**
     * A marker not in stopsByMarker gets null, which lets the map fall back to its default info
     * contents.
     */
    private fun buildInfoWindow(marker: Marker): View? {
        if (stopsByMarker.containsKey(marker)) {
            val stop = stopsByMarker[marker] as StopInfo
            val binding = BusStopInfoWindowBinding.inflate(layoutInflater)
            binding.detailText.text = stop.humanId
            binding.subtitleText.text = stop.description
            lineLinksFormatter.bindLineLabels(this, stop.lineIds, stop.humanLineIds, binding.linesTv)

            return binding.root
        }
        return null
    }

    /**
     * Taps on the windows of unknown markers are ignored. For a known marker the presenter decides
     * how to open the stop.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (stopsByMarker.containsKey(marker)) {
            val stop = stopsByMarker[marker] as StopInfo
            presenter.openStop(stop)
        }
    }

    /**
     * Loading starts in onMapReady instead, because drawing markers needs the map.
     */
    override fun onFirstResume() {

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            overridePendingTransition(Anims.stay, Anims.slideOut)
        }
    }

    override fun showStops(list: List<StopInfo>) {
        // Each stop becomes one marker at its coordinates, converted to Double for LatLng. The
        // marker uses the shared bitmap, centred on the point by the 0.5, 0.5 anchor.
        list.forEach { stop ->
            val newMarker = map.addMarker(
                MarkerOptions()
                    .position(LatLng(stop.lat.toDouble(), stop.lng.toDouble()))
                    .icon(BitmapDescriptorFactory.fromBitmap(jointBitmap))
                    .anchor(0.5f, 0.5f)
            )
            // addMarker may return null. Such a stop gets no entry, so it is neither shown nor
            // clickable.
            if (newMarker != null) {
                stopsByMarker[newMarker] = stop
            }
        }
    }

}
