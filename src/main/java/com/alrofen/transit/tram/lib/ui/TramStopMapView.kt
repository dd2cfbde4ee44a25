/*
 * Displays one tram line on a Google map with separate stop markers and path layers for direction
 * A and direction B, plus a list of that line's stops in a sliding panel. onFirstAttach requests
 * the map and wires the list and the button. onMapReady builds the marker manager, the bitmaps and
 * the info-window handling, then asks the presenter to load the line. The LineMapView overrides
 * then draw whatever they are given. Markers and GeoJSON layers are created once and afterwards
 * only shown, hidden, moved or re-added, so their state persists across direction switches.
 */
package com.alrofen.transit.tram.lib.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrofen.transit.shared.lib.ui.CustomConstraintLayoutView
import com.alrofen.transit.shared.lib.ui.CustomLinearLayoutManager
import list.DefaultItemDiffCallback as DefaultItemCallbacks
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.tram.R
import com.alrofen.transit.tram.databinding.ViewTramLinesMapBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.data.geojson.GeoJsonLayer
import app.tram.LineMapPresenter
import list.CleanListTouchCallback
import list.GenericListAdapter
import contract.TramNavigator
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import app.favorites2.TramActivityNavigator
import app.report.dpToPx
import app.report.vectorToBitmap

class TramStopMapView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraintLayoutView(context, attrs, defStyleAttr),
    OnMapReadyCallback,
    GoogleMap.OnInfoWindowClickListener,
    LineMapPresenter.LineMapView,
    KoinComponent {

    // A new TramActivityNavigator bound to this view's context is built on every read of this
    // property.
    override val navigator: TramNavigator
        get() = TramActivityNavigator(context)

    override val basePresenter: BasePresenter
        get() = presenter

    // Assigned only in onMapReady; being lateinit, any read before that throws
    // UninitializedPropertyAccessException.
    private lateinit var map: GoogleMap
    // Each path layer is built from the first GeoJSON string it receives; later calls reuse it and
    // never parse the string again.
    var layerPathA: GeoJsonLayer? = null
    var layerPathB: GeoJsonLayer? = null
    // Created by the first showLineEndpoints call and moved by later ones, never recreated.
    var lineStartMarker: Marker? = null
    var lineEndMarker: Marker? = null
    // The GeoJSON layers share this manager, so the info-window adapter and click listener set on
    // markerCollection reach only the stop and endpoint markers added to that collection.
    private lateinit var markerManager: MarkerManager
    private lateinit var markerCollection: MarkerManager.Collection

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        // Fixed starting view at zoom 12; the path calls later animate the camera to the line's
        // bounds.
        val ZARAGOZA = LatLng(41.65, -0.883333)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ZARAGOZA, 12f))
        map.uiSettings.isMapToolbarEnabled = false

        markerManager = MarkerManager(googleMap)
        markerCollection = markerManager.newCollection()

        // The bitmaps and markerCollection exist only from here on. Every show* method that adds
        // markers depends on them, which is why presenter.loadLineMap is called last.
        jointBitmap = context.vectorToBitmap(R.drawable.ic_joint, scale = 0.8f)
        jointBitmap2 = context.vectorToBitmap(R.drawable.ic_joint_2, scale = 0.8f)
        lineStartBitmap = context.vectorToBitmap(R.drawable.ic_line_start)
        lineEndBitmap = context.vectorToBitmap(R.drawable.ic_line_end)

        markerCollection.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // Endpoint markers carry no tag, so this returns null for them and the default info
            // contents are used.
            override fun getInfoContents(marker: Marker): View? {
                if (marker.tag is StopInfo) {
                    val stopInfo = marker.tag as StopInfo
                    // Requires the view's context to be an AppCompatActivity, otherwise the cast
                    // throws.
                    val v = (context as AppCompatActivity).layoutInflater.inflate(R.layout.stopinfo_contents, null)
                    v.findViewById<TextView>(R.id.line_title_text_view).text = stopInfo.description
                    return v;
                }
                return null
            }

            // Returning null here makes the map wrap getInfoContents' view in the default window
            // frame.
            override fun getInfoWindow(p0: Marker): View? {
                return null
            }
        })

        markerCollection.setOnInfoWindowClickListener(this)

        setupParallaxOffset()

        presenter.loadLineMap()
    }

    override fun onInfoWindowClick(marker: Marker) {
        // Only stop markers carry a StopInfo tag, so clicks on endpoint info windows do nothing.
        if (marker.tag is StopInfo) {
            presenter.onNavigateToStop(marker.tag as StopInfo)
        }
    }

    lateinit var jointBitmap: Bitmap
    lateinit var jointBitmap2: Bitmap
    lateinit var lineStartBitmap: Bitmap
    lateinit var lineEndBitmap: Bitmap

    // measuredHeight is 0 until the panel is laid out, so the offset is computed in the first
    // global layout callback, and the listener removes itself so it runs once. For example, with a
    // panel 800 px high and dpToPx(16f) returning 32, the offset is 800 / 4 - 32 = 168.
    private fun setupParallaxOffset() {
        val vto = binding.slidingPanel.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val vto = binding.slidingPanel.viewTreeObserver
                vto?.removeOnGlobalLayoutListener(this)
                binding.slidingPanel.setParallaxOffset(
                    binding.slidingPanel.measuredHeight / 4 - context.dpToPx(16f)
                )
            }

        })
    }

    // Inflated with this view as parent while the view is constructed, so the child views exist
    // before onFirstAttach uses them.
    private val binding = ViewTramLinesMapBinding.inflate(LayoutInflater.from(context), this)

    // Resolved lazily from Koin with this view as parameter; the listAdapter initializer reads it,
    // so the presenter is created during construction.
    val presenter: LineMapPresenter by inject { parametersOf(this) }
    // Keyed by StopInfo equality; if two equal stops arrive, the entry keeps only the later marker
    // while both stay on the map.
    val stopInfoA2markerMap = mutableMapOf<StopInfo, Marker>()
    val stopInfoB2markerMap = mutableMapOf<StopInfo, Marker>()

    // Both anchors put the bottom edge on the coordinate: horizontally centred for the start icon,
    // a quarter from the left for the end icon.
    fun showLineEndpoints(origin: LatLng, destination: LatLng) {
        if (lineStartMarker == null) {
            lineStartMarker = markerCollection.addMarker(MarkerOptions()
                .position(origin)
                .icon(BitmapDescriptorFactory.fromBitmap(lineStartBitmap))
                .anchor(0.5f, 1f))
        } else {
            lineStartMarker?.position = origin
        }
        if (lineEndMarker == null) {
            lineEndMarker = markerCollection.addMarker(MarkerOptions()
                .position(destination)
                .icon(BitmapDescriptorFactory.fromBitmap(lineEndBitmap))
                .anchor(0.25f, 1f))
        } else {
            lineEndMarker?.position = destination
        }
    }

    // Line Map View
    override fun showStopDetails(stopInfo: StopInfo, isDirectionA: Boolean) {
        // A stop absent from the chosen direction's map leaves the camera and info windows
        // unchanged; otherwise the camera zooms to 14, closer than the initial 12, and the stop's
        // info window opens.
        var marker: Marker? = null
        if (isDirectionA) {
            if (stopInfoA2markerMap.containsKey(stopInfo)) {
                marker = stopInfoA2markerMap[stopInfo]
            }
        } else {
            if (stopInfoB2markerMap.containsKey(stopInfo)) {
                marker = stopInfoB2markerMap[stopInfo]
            }
        }
        if (marker != null) {
            val stopLocation = CameraUpdateFactory.newLatLngZoom(marker.position, 14f)
            map.animateCamera(stopLocation)
            marker.showInfoWindow()
        }
    }

    override fun showLineInfo(lineInfo: LineInfo) {
    }

    override fun showDirectionBStops(stopsB: List<StopInfo>) {
        // Markers are built only while the map is empty; later calls just unhide the existing
        // markers and ignore the list's stops. An empty first list leaves the map empty, so the
        // next call builds them.
        if (stopInfoB2markerMap.isEmpty()) {
            stopsB.forEach {
                val marker = markerCollection.addMarker(MarkerOptions()
                    .position(LatLng(it.lat.toDouble(), it.lng.toDouble()))
                    .icon(BitmapDescriptorFactory.fromBitmap(jointBitmap2))
                    .anchor(0.5f, 0.5f))
                marker.tag = it
                stopInfoB2markerMap[it] = marker
            }
        } else {
            stopInfoB2markerMap.values.forEach {
                it.isVisible = true
            }
        }
        // Endpoints still follow the passed list: its first stop gets the start icon and its last
        // stop the end icon.
        if (stopsB.isNotEmpty()) {
            showLineEndpoints(
                LatLng(
                    stopsB.first().lat.toDouble(),
                    stopsB.first().lng.toDouble()
                ),
                LatLng(
                    stopsB.last().lat.toDouble(),
                    stopsB.last().lng.toDouble()
                )
            )
        }
    }

    override fun showDirectionAStops(stopsA: List<StopInfo>) {
        // Same scheme as direction B, with jointBitmap as the stop icon.
        if (stopInfoA2markerMap.isEmpty()) {
            stopsA.forEach {
                val marker = markerCollection.addMarker(MarkerOptions()
                    .position(LatLng(it.lat.toDouble(), it.lng.toDouble()))
                    .icon(BitmapDescriptorFactory.fromBitmap(jointBitmap))
                    .anchor(0.5f, 0.5f))
                marker.tag = it
                stopInfoA2markerMap[it] = marker
            }
        } else {
            stopInfoA2markerMap.values.forEach {
                it.isVisible = true
            }
        }
        if (stopsA.isNotEmpty()) {
            showLineEndpoints(
                LatLng(
                    stopsA.first().lat.toDouble(),
                    stopsA.first().lng.toDouble()
                ),
                LatLng(
                    stopsA.last().lat.toDouble(),
                    stopsA.last().lng.toDouble()
                )
            )
        }
    }

    // JSONObject throws JSONException if the string is not valid JSON; that happens only on the
    // first call, while the layer is still null.
    override fun showDirectionAPath(linePathGeojson: String, pathBounds: Bounds) {
        if (layerPathA == null) {
            layerPathA = GeoJsonLayer(
                map,
                JSONObject(linePathGeojson),
                markerManager,
                null,
                null,
                null
            )
            layerPathA?.defaultLineStringStyle?.color = ContextCompat.getColor(context, R.color.mapPolyLineLinesA)
        }
        // Re-adds the layer each time, since resetMapForDirectionB may have removed it.
        layerPathA?.addLayerToMap()

        val bounds: LatLngBounds = LatLngBounds(
            LatLng(pathBounds.swLat.toDouble(), pathBounds.swLng.toDouble()),
            LatLng(pathBounds.neLat.toDouble(), pathBounds.neLng.toDouble()
            )
        )

        // The camera is refitted to the given bounds with 24 dp padding on every call, including
        // when the layer is reused.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, context.dpToPx(24f)))
    }

    override fun showDirectionBPath(linePathGeojson: String, pathBounds: Bounds) {
        // Mirrors showDirectionAPath for direction B and its own colour.
        if (layerPathB == null) {
            layerPathB = GeoJsonLayer(
                map,
                JSONObject(linePathGeojson),
                markerManager,
                null,
                null,
                null
            )
            layerPathB?.defaultLineStringStyle?.color = ContextCompat.getColor(context, R.color.mapPolyLineLinesB)
        }
        layerPathB?.addLayerToMap()

        val bounds: LatLngBounds = LatLngBounds(
            LatLng(pathBounds.swLat.toDouble(), pathBounds.swLng.toDouble()),
            LatLng(pathBounds.neLat.toDouble(), pathBounds.neLng.toDouble()
            )
        )

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, context.dpToPx(24f)))
    }

    // Kept as a field so showStopList can scroll the list after new items arrive.
    val layoutManager = CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)

    // Hides direction B's stop markers. Direction A's markers become visible again only through
    // showDirectionAStops.
    override fun selectDirectionATab() {
        if (stopInfoB2markerMap.isNotEmpty()) {
            stopInfoB2markerMap.values.forEach {
                it.isVisible = false
            }
        }
    }

    override fun selectDirectionBTab() {
        if (stopInfoA2markerMap.isNotEmpty()) {
            stopInfoA2markerMap.values.forEach {
                it.isVisible = false
            }
        }
    }

    // The destination fills the format placeholder in the line_multiple_destinations string.
    override fun showDestination(destination: String) {
        binding.textView.text = context.getString(R.string.line_multiple_destinations).format(destination)
    }

    // Removes only the opposite direction's path; visibility of its stop markers is handled by the
    // tab selection methods.
    override fun resetMapForDirectionA() {
        layerPathB?.removeLayerFromMap()
    }

    override fun resetMapForDirectionB() {
        layerPathA?.removeLayerFromMap()
    }

    // The presenter serves both as the adapter's listener and as the touch callback's target.
    val listAdapter = GenericListAdapter<StopInfo, TramStopInfoInLineHolder>(
        R.layout.adapter_stop_info_line,
        TramStopInfoInLineHolder::class.java,
        presenter,
        DefaultItemCallbacks(),
        CleanListTouchCallback(presenter, false, false, false)
    )

    override fun showStopList(items: List<StopInfo>) {
        listAdapter.setItems(items)
        // scroll to top, just in case
        Handler().postDelayed(
            { layoutManager.scrollToPositionWithOffset(0, 0) }, 200)
    }

    override fun onFirstAttach() {
        // The map fragment is looked up by R.id.map in the activity's fragment manager;
        // getMapAsync later calls onMapReady, which starts loading the line.
        val mapFragment = (context as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        binding.recyclerView.setLayoutManager(layoutManager)
        binding.recyclerView.setAdapter(listAdapter)
        // The button only asks the presenter to switch direction; the map and list change through
        // the view callbacks.
        binding.fab.setOnClickListener{ presenter.toggleDirection() }
    }
}
