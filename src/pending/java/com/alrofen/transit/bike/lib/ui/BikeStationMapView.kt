/*
 * Shows bike-share stations as map markers and forwards user actions to an injected presenter,
 * which drives the view back through the presenter's View callbacks. Station data arrives in two
 * steps: showStations creates one marker per station, keyed by station id, and
 * updateStationsStatus stores availability under the same ids. refreshBikeMarkers or
 * refreshDockMarkers then redraw the markers from those maps. Marker icons and info-window colors
 * share one scale: a status of 0 is unavailable, up to 3 is low, up to 5 is medium and anything
 * above is high. The map is assigned only in onMapReady, which initMapView requests
 * asynchronously, so methods that use it need that callback to have run first.
 */
package com.alrofen.transit.bike.lib.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import com.alrofen.transit.shared.lib.ui.CustomConstraintLayoutView
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.polyak.iconswitch.IconSwitch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import transit.app.module.bike.R
import transit.app.module.bike.mvp.presenter.BikeStationMapPresenter
import transit.app.module.shared.ui.extensions.animateHide
import transit.app.module.shared.ui.extensions.dpToPixels
import transit.app.module.shared.ui.extensions.drawTextCentered
import transit.app.module.shared.ui.extensions.getFormattedString
import transit.app.module.shared.ui.extensions.makeGone
import transit.app.module.shared.ui.extensions.makeVisible
import transit.app.module.shared.ui.extensions.toBitmap
import transit.app.module.shared.ui.spans.LabelSpan

import kotlin.Pair

/**
 * UI for the Bike station map
 */
class BikeStationMapView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraintLayoutView(context, attrs, defStyleAttr), BikeStationMapPresenter.View,
    OnMapReadyCallback,
    KoinComponent {

    /**
     * The presenter receives this view as its injection parameter, so each holds the other; Koin's
     * inject delegate resolves it lazily on first access.
     */
    val presenter: BikeStationMapPresenter by inject {
        parametersOf(this@BikeStationMapView)
    }

    /**
     * Only showStations adds entries; the refresh, focus and info-window methods walk this map,
     * and the info adapter and click listener find stations through the id stored in each marker's
     * tag.
     */
    val stationId2MarkerMap = mutableMapOf<String, Marker>()

    /**
     * Read by the info window for the description, and as the source of id and humanId when no
     * status has arrived yet.
     */
    val stationId2infoMap = mutableMapOf<String, BikeStationInfo>()

    /**
     * Holds the latest status per id, overwritten on each update; a station with no entry keeps
     * its placeholder icon during a refresh.
     */
    val stationId2statusMap = mutableMapOf<String, BikeStationStatus>()

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find the switch and progress bar on this view.
        LayoutInflater.from(context).inflate(R.layout.view_bike_station_map, this, true)
    }

    /**
     * Reading this before onMapReady has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap

    override fun getBasePresenter(): BasePresenter = presenter

    /**
     * Redraws each marker for bike mode: the icon comes from availableBikes, favorites are drawn
     * at 1.25 scale, and the count is drawn as the marker text. For example, a status with 4 bikes
     * gets the medium icon labelled "4". The action bar title is then set from title_bikes.
     */
    override fun refreshBikeMarkers() {
        stationId2MarkerMap.forEach { (stationId, marker) ->
            val status = stationId2statusMap[stationId]
            val markerText = status?.availableBikes?.toString() ?: ""
            // Stations without a status are skipped, so the empty text from the line above is
            // never drawn.
            status?.let {
                marker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        createMarkerBitmap(
                            status, true, favorite = presenter.isFavorite(stationId), text = markerText
                        )
                    )
                )
            }
        }
        (context as AppCompatActivity).supportActionBar?.title = context.getFormattedString(
            R.string.title_bikes, "Bizi"
        )
    }

    /**
     * Starts the asynchronous map request with this view as the callback, then prepares the icon
     * switch, which starts hidden, and wires it to the presenter.
     */
    override fun initMapView() {
        // The casts require this view to sit in an AppCompatActivity whose layout holds
        // map_fragment as a SupportMapFragment.
        val mapFragment = (context as AppCompatActivity).supportFragmentManager
            .findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val iconSwitch = findViewById<IconSwitch>(R.id.icon_switch)
        iconSwitch.makeGone()
        // From Lollipop the icons are set by resource id; older platforms load them through
        // AppCompatResources, which supports vector drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconSwitch.leftIcon.setImageResource(R.drawable.ic_switch_left)
            iconSwitch.rightIcon.setImageResource(R.drawable.ic_switch_right)
        } else {
            val startIconResId = AppCompatResources.getDrawable(context, R.drawable.ic_switch_left)
            val endIconResId = AppCompatResources.getDrawable(context, R.drawable.ic_switch_right)
            iconSwitch.leftIcon.setImageDrawable(startIconResId)
            iconSwitch.rightIcon.setImageDrawable(endIconResId)
        }

        // The right position calls onRightChecked; every other state calls onLeftChecked.
        iconSwitch.setCheckedChangeListener {
            when (it) {
                IconSwitch.Checked.RIGHT -> presenter.onRightChecked()
                else -> presenter.onLeftChecked()
            }
        }
    }

    fun selectStation(bikeStationInfo: BikeStationInfo) = presenter.onStationSelected(bikeStationInfo)

    /**
     * Same as refreshBikeMarkers but driven by availableDocks and titled from title_docks; for
     * example 6 docks gives the high icon labelled "6".
     */
    override fun refreshDockMarkers() {
        stationId2MarkerMap.forEach { (stationId, marker) ->
            val markerText = stationId2statusMap[stationId]?.availableDocks?.toString() ?: ""
            stationId2statusMap[stationId]?.let {
                marker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        createMarkerBitmap(
                            it, false, presenter.isFavorite(stationId), markerText
                        )
                    )
                )
            }
        }
        (context as AppCompatActivity).supportActionBar?.title = context.getFormattedString(
            R.string.title_docks, "Bizi"
        )
    }

    /**
     * Unknown ids are ignored; otherwise the info window opens and a camera update centered on the
     * marker's position is passed to the map.
     */
    override fun focusStation(stationId: String) {
        stationId2MarkerMap[stationId]?.let { marker ->
            marker.showInfoWindow()
            map.e(CameraUpdateFactory.newLatLng(marker.position))
        }
    }

    /**
     * Stores the map, builds an initial update at a fixed city center with zoom 12, installs the
     * info adapter and click listener, and notifies the presenter last, so whatever it triggers
     * finds the map and listeners in place.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val zaragoza = LatLng(41.65, -0.883333)
        map.i(CameraUpdateFactory.newLatLngZoom(zaragoza, 12f))
        map.setInfoWindowAdapter(MarkerInfoAdapter())
        map.o(MarkerClickListener())
        map.h().a(false)
        presenter.onMapReady()
    }

    /**
     * Each station gets a placeholder marker (no status, not favorite, no text) and is recorded in
     * both maps, then one camera update is built to fit every marker. LatLngBounds.Builder.build
     * throws IllegalStateException when nothing was included, so an empty list fails at the build
     * step.
     */
    override fun showStations(stations: List<BikeStationInfo>) {
        val ldBuilder = LatLngBounds.Builder()
        stations.forEach {
            val marker = map.addMarker(
                MarkerOptions().position(LatLng(it.lat.toDouble(), it.lng.toDouble())).t0(
                    it.description
                ).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(null, false, false, "")))
            )
            // The id in the tag is what the info adapter and click listener cast back to String to
            // look the station up.
            marker.tag = it.id
            stationId2MarkerMap[it.id] = marker
            stationId2infoMap[it.id] = it
            ldBuilder.include(marker.position)
        }

        val b = ldBuilder.build()
        // newLatLngBounds takes padding in pixels, so the 15 dp margin is converted first.
        val pad = context.dpToPixels(15f)
        val cu = CameraUpdateFactory.newLatLngBounds(b, pad)
        map.i(cu)
    }

    override fun showProgress() {
        findViewById<LinearProgressIndicator>(R.id.progressBar).makeVisible()
    }

    override fun hideProgress() {
        findViewById<LinearProgressIndicator>(R.id.progressBar).makeGone()
    }

    override fun showLoadError() {
        Toast.makeText(context, R.string.load_error, Toast.LENGTH_SHORT).show()
    }

    override fun showNetworkError() {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The snackbar anchors to the activity's main_layout rather than to this view, so the activity
     * layout must contain that id.
     */
    override fun showErrorSnackbar() {
        Snackbar.make(
            (context as AppCompatActivity).findViewById<ConstraintLayout>(R.id.main_layout),
            context.getString(R.string.snackbar_error),
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    override fun hideIconSwitch() {
        findViewById<IconSwitch>(R.id.icon_switch).animateHide()
    }

    override fun hideInfoWindows() {
        stationId2MarkerMap.values.forEach {
            if (it.e()) {
                it.n()
            }
        }
    }

    /**
     * Only stores the statuses; marker icons stay as they are until a refresh method runs, and a
     * repeated id in the list keeps its last entry.
     */
    override fun updateStationsStatus(status: List<BikeStationStatus>) {
        status.forEach {
            stationId2statusMap[it.id] = it
        }
    }

    /**
     * Each call inflates a fresh view_marker_info view and fills it from the two maps using the
     * marker's tag; the other override returns null.
     */
    private inner class MarkerInfoAdapter : GoogleMap.InfoWindowAdapter {
        override fun g(marker: Marker): View? = null
        override fun b(marker: Marker): View {
            val view =
                (context as AppCompatActivity).layoutInflater.inflate(R.layout.view_marker_info, null)

            val id = marker.tag as String
            val info = stationId2infoMap[id]
            // Without a stored status a fallback is built from the info's id and humanId plus
            // three zeros, which requires info to exist for that id.
            val status = stationId2statusMap[id] ?: BikeStationStatus(info!!.id, info.humanId, 0, 0, 0)

            // The humanId is wrapped in a LabelSpan over its full length.
            val name = SpannableStringBuilder()
            name.append(status.humanId)
            name.setSpan(
                LabelSpan(context, R.color.station_label_text, R.color.station_label_background),
                0,
                name.length,
                33
            )
            // Appended after setSpan, so the space lies outside the labelled range.
            name.append(" ")
            view.findViewById<TextView>(R.id.station_name).text = name

            val bikeColor = colorFor(status, true)
            val dockColor = colorFor(status, false)
            val bikeColorInt = ContextCompat.getColor(context, bikeColor)
            val dockColorInt = ContextCompat.getColor(context, dockColor)

            view.findViewById<TextView>(R.id.station_description).text = info?.description
            // A status of 0 shows "--" in place of both counts.
            view.findViewById<TextView>(R.id.available_bikes).text =
                if (status.status == 0) "--" else status.availableBikes.toString()
            view.findViewById<TextView>(R.id.available_docks).text =
                if (status.status == 0) "--" else status.availableDocks.toString()
            view.findViewById<TextView>(R.id.available_bikes).setTextColor(bikeColorInt)
            view.findViewById<TextView>(R.id.available_docks).setTextColor(dockColorInt)
            if (presenter.isFavorite(id)) {
                view.findViewById<ImageView>(R.id.favorite_icon).setImageResource(R.drawable.ic_favorite_on)
            } else {
                view.findViewById<ImageView>(R.id.favorite_icon).setImageResource(R.drawable.ic_favorite_off)
            }

            return view
        }
    }

    companion object Helpers {

        /** Color for the available bikes or docks count of a station. */
        @ColorRes
        fun colorFor(
            status: BikeStationStatus?, isLookingForBikes: Boolean
        ): Int {
            // Null or status 0 maps to none; otherwise at most 3 is low, at most 5 medium, else
            // high. For example 5 docks gives medium and 6 gives high, while 0 bikes with a
            // nonzero status gives low.
            return when {
                status == null -> R.color.availability_none
                isLookingForBikes -> when {
                    status.status == 0 -> R.color.availability_none
                    status.availableBikes <= 3 -> R.color.availability_low
                    status.availableBikes <= 5 -> R.color.availability_medium
                    else -> R.color.availability_high
                }
                else -> when {
                    status.status == 0 -> R.color.availability_none
                    status.availableDocks <= 3 -> R.color.availability_low
                    status.availableDocks <= 5 -> R.color.availability_medium
                    else -> R.color.availability_high
                }
            }
        }
    }

    /**
     * Its handler reads the station id from the marker tag and passes it to the presenter.
     */
    private inner class MarkerClickListener : GoogleMap.d_2 {
        override fun L(marker: Marker) {
            val id = marker.tag as String
            presenter.onStationClicked(id)
        }
    }

    /**
     * Uses the same thresholds as colorFor and returns the drawable with its scale: favorites use
     * the favorite icon set at 1.25, other stations use 1. A null status gives an unavailable icon
     * at scale 1 even for a favorite. For example, a favorite with 2 bikes in bike mode gets
     * favorite_low at 1.25.
     */
    private fun iconAndScale(
        status: BikeStationStatus?, isLookingForBikes: Boolean, isFavorite: Boolean
    ): Pair<Int, Float> {
        return when {
            status == null -> Pair(
                if (isFavorite) R.drawable.ic_marker_favorite_unavailable else R.drawable.ic_marker_unavailable, 1f
            )
            isFavorite -> Pair(
                when {
                    isLookingForBikes -> when {
                        status.status == 0 -> R.drawable.ic_marker_favorite_unavailable
                        status.availableBikes <= 3 -> R.drawable.ic_marker_favorite_low
                        status.availableBikes <= 5 -> R.drawable.ic_marker_favorite_medium
                        else -> R.drawable.ic_marker_favorite_high
                    }
                    else -> when {
                        status.status == 0 -> R.drawable.ic_marker_favorite_unavailable
                        status.availableDocks <= 3 -> R.drawable.ic_marker_favorite_low
                        status.availableDocks <= 5 -> R.drawable.ic_marker_favorite_medium
                        else -> R.drawable.ic_marker_favorite_high
                    }
                }, 1.25f
            )
            else -> Pair(
                when {
                    isLookingForBikes -> when {
                        status.status == 0 -> R.drawable.ic_marker_unavailable
                        status.availableBikes <= 3 -> R.drawable.ic_marker_low
                        status.availableBikes <= 5 -> R.drawable.ic_marker_medium
                        else -> R.drawable.ic_marker_high
                    }
                    else -> when {
                        status.status == 0 -> R.drawable.ic_marker_unavailable
                        status.availableDocks <= 3 -> R.drawable.ic_marker_low
                        status.availableDocks <= 5 -> R.drawable.ic_marker_medium
                        else -> R.drawable.ic_marker_high
                    }
                }, 1f
            )
        }
    }

    /**
     * Turns the chosen drawable into a bitmap at the given scale and draws the text centered on
     * it; the !! requires every icon resource to resolve to a drawable.
     */
    private fun createMarkerBitmap(
        status: BikeStationStatus?,
        isLookingForBikes: Boolean,
        favorite: Boolean,
        text: String
    ): Bitmap {
        val (icon, scale) = iconAndScale(status, isLookingForBikes, favorite)
        val markerDrawable = AppCompatResources.getDrawable(context, icon)!!
        val markerBitmap = markerDrawable.toBitmap(scale)
        markerBitmap.drawTextCentered(text, context)
        return markerBitmap
    }

}
