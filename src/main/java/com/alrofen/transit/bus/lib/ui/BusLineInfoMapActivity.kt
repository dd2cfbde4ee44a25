/*
 * Shows one bus line on a map, with a sliding panel that lists the line's stops, and acts as the
 * view driven by BusLineDetailsPresenter. onCreate sets up the toolbar, favorite button, map
 * fragment and stop list, and the map callback in onMapReady prepares markers and icons before
 * asking the presenter to load the line. The presenter then calls back into showLineInfo,
 * updateItems, showStopsA/B, drawPathA/B, showMarkersA/B and clearMapA/B to switch between the
 * line's two directions. Stop markers and path layers are built on first use and later only shown
 * or hidden, while the start and end markers are shared by both directions and moved.
 */
package com.alrofen.transit.bus.lib.ui

import ads.activity.SimpleAdsActivity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import busres.ColorRes
import busres.DimenRes
import busres.LayoutIdConstants
import busres.ViewIds
import com.alrofen.transit.bus.databinding.ActivityBusLineInfoMapBinding
import com.alrofen.transit.bus.databinding.BusStopInfoWindowBinding
import com.alrofen.transit.bus.lib.ui.viewholder.BusStopInfoInLineHolder
import com.alrofen.transit.shared.lib.ui.CustomLinearLayoutManager
import list.DefaultItemDiffCallback as StopInfoDiffCallback
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.data.geojson.GeoJsonLayer
import app.map.ui.FavoriteButton
import app.map.ui.FavoriteControl
import favorites.firestore.BusLineNavigator
import favorites.firestore.LineIndexLookup
import favorites.firestore.LineLabelBinder
import list.CleanListTouchCallback
import list.GenericListAdapter
import navigation.Navigator
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.bus.presenter.BusLineDetailsPresenter
import app.bus.presenter.BusLineDetailsPresenter.BusLineDetailsView
import sharedres.AnimRes
import sharedres.FavoriteIconResources
import sharedres.IntegerRes
import sharedres.StringRes
import app.report.dpToPx
import app.report.fadeIn
import app.report.vectorToBitmap

/**
 * Favorite calls from FavoriteControl are all forwarded to a FavoriteButton delegate, and taps on
 * stop info windows go to the presenter.
 */
class BusLineInfoMapActivity : SimpleAdsActivity(),
    OnMapReadyCallback,
    BusLineDetailsView, GoogleMap.OnInfoWindowClickListener,
    FavoriteControl {

    /**
     * The line id goes in under "BUS_LINE_ID", which onMapReady reads with !!. The open animation
     * is applied only when the caller is an AppCompatActivity.
     */
    companion object Companion {
        fun start(context: Context, lineId: String) {
            val intent = Intent(context, BusLineInfoMapActivity::class.java)
            intent.putExtra("BUS_LINE_ID", lineId)
            context.startActivity(intent)
            (context as? AppCompatActivity)?.overridePendingTransition(
                AnimRes.openEnter,
                AnimRes.hold,
            )
        }
    }

    /**
     * A new BusLineNavigator wrapping this activity is built on every call.
     */
    override fun getNavigator(): Navigator {
        return BusLineNavigator(this)
    }

    override fun getPresenter(): BasePresenter? {
        return linePresenter
    }

    /**
     * These are assigned in onMapReady, so reading them before the map is ready throws
     * UninitializedPropertyAccessException. jointBitmap marks direction A stops and jointBitmap2
     * marks direction B stops.
     */
    lateinit var map: GoogleMap
    lateinit var jointBitmap: Bitmap
    lateinit var jointBitmap2: Bitmap
    lateinit var busLineStartBitmap: Bitmap
    lateinit var busLineEndBitmap: Bitmap

    private lateinit var binding: ActivityBusLineInfoMapBinding
    lateinit var mapFragment: SupportMapFragment
    /**
     * Each layer is parsed from GeoJSON on its first draw and then reused, and it is switched on
     * and off with addLayerToMap and removeLayerFromMap.
     */
    private var directionAPath: GeoJsonLayer? = null
    private var directionBPath: GeoJsonLayer? = null

    /**
     * One start marker and one end marker serve both directions, and their positions are moved
     * when the direction changes.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null

    /**
     * The same MarkerManager is passed to each GeoJsonLayer. The collection holds stop and
     * endpoint markers, along with their info window adapter and click listener.
     */
    private lateinit var markerManager: MarkerManager
    private lateinit var markerCollection: MarkerManager.Collection

    private val favoriteDelegate = FavoriteButton()

    /**
     * The stopAdapter initializer reads linePresenter, so this lazy injection resolves while the
     * activity is being constructed, before onCreate.
     */
    val linePresenter: BusLineDetailsPresenter by inject { parametersOf(this) }

    val infoWindowHelper: LineLabelBinder by inject()

    val colorMapper: LineIndexLookup by inject()

    /**
     * These maps are keyed by StopInfo, so lookups in showStopDetails rely on StopInfo equality.
     * If two equal stops arrive, only the marker added last is kept in the map.
     */
    private val stopMarkersA = mutableMapOf<StopInfo, Marker>()
    private val stopMarkersB = mutableMapOf<StopInfo, Marker>()

    /**
     * The presenter serves as both the item callbacks and the swipe/touch callback for the stop
     * rows.
     */
    private val stopAdapter = GenericListAdapter<StopInfo, BusStopInfoInLineHolder>(
        layoutId = LayoutIdConstants.busStopInfoInLine,
        viewHolder = BusStopInfoInLineHolder::class.java,
        callbacks = linePresenter,
        diffCallback = StopInfoDiffCallback(),
        touchCallback = CleanListTouchCallback(linePresenter, false, false, false)
    )

    /**
     * This is kept as a field so that updateItems can scroll the list back to its first row.
     */
    private val layoutManager = CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false)

    /**
     * A removal confirmation calls the presenter's removeFavorite, and a tap calls toggleFavorite.
     */
    fun bindFavoriteButton(
        context: Context,
        favoriteView: FloatingActionButton,
        favoriteResId: Int,
        notFavoriteResId: Int,
        favoriteRemovalConfirmationAction: () -> Unit,
        favoritePressedAction: () -> Unit
    ) {
        favoriteDelegate.bind(
            context,
            favoriteView,
            favoriteResId,
            notFavoriteResId,
            favoriteRemovalConfirmationAction,
            favoritePressedAction
        )
    }

    override fun confirmRemoval() {
        favoriteDelegate.confirmRemoval()
    }

    override fun showNotFavoriteIcon() {
        favoriteDelegate.showNotFavoriteIcon()
    }

    override fun showFavoriteAddedMessage() {
        favoriteDelegate.showFavoriteAddedMessage()
    }

    override fun showFavoriteErrorMessage() {
        favoriteDelegate.showFavoriteErrorMessage()
    }

    override fun showRemovedMessage() = favoriteDelegate.showRemovedMessage()

    override fun showFavoriteIcon() {
        favoriteDelegate.showFavoriteIcon()
    }

    /**
     * The binding must be inflated before setContentView. getMapAsync defers the line loading
     * until onMapReady, and the cast throws if the layout's map fragment is not a
     * SupportMapFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBusLineInfoMapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        bindFavoriteButton(
            context = this,
            favoriteView = binding.favoriteFab,
            favoriteResId = FavoriteIconResources.favorite,
            notFavoriteResId = FavoriteIconResources.notFavorite,
            favoriteRemovalConfirmationAction = linePresenter::removeFavorite,
            favoritePressedAction = linePresenter::toggleFavorite
        )

        mapFragment = supportFragmentManager.findFragmentById(ViewIds.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = stopAdapter

        // The presenter decides which direction comes next and then calls back into the
        // show/draw/clear methods.
        binding.directionFab.setOnClickListener {
            linePresenter.toggleDirection()
        }
    }

    /**
     * Finishing here makes onPause play the close animation, because isFinishing is then true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The marker collection and the bitmaps must exist before loadLine, because the presenter's
     * callbacks such as showStopsA and updateEndpointMarkers use them. Starting the activity
     * without the extra throws a NullPointerException at the !!.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, IntegerRes.mapStyle))
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isCompassEnabled = false

        markerManager = MarkerManager(googleMap)
        markerCollection = markerManager.newCollection()
        markerCollection.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            // Returning null keeps the default info window frame and fills it with
            // getInfoContents.
            override fun getInfoWindow(marker: Marker): View? {
                return null
            }

            // Only stop markers get custom info window content
            override fun getInfoContents(marker: Marker): View? {
                // Endpoint markers carry no tag, so they fall through to null here.
                if (marker.tag is StopInfo) {
                    val stop = marker.tag as StopInfo
                    val view = BusStopInfoWindowBinding.inflate(layoutInflater)
                    view.detailText.text = stop.humanId
                    view.subtitleText.text = stop.description
                    infoWindowHelper.bindLineLabels(this@BusLineInfoMapActivity, stop.lineIds, stop.humanLineIds, view.linesTv)
                    return view.root
                }
                return null
            }
        })
        markerCollection.setOnInfoWindowClickListener(this)

        // Stop icons are scaled to 0.8, and the endpoint icons use their natural size.
        jointBitmap = this.vectorToBitmap(DimenRes.joint, scale = 0.8f)
        jointBitmap2 = this.vectorToBitmap(DimenRes.joint2, scale = 0.8f)
        busLineStartBitmap = this.vectorToBitmap(DimenRes.busLineStart)
        busLineEndBitmap = this.vectorToBitmap(DimenRes.busLineEnd)

        val busLineId = intent.getStringExtra("BUS_LINE_ID")!!

        applyParallaxOffset()

        linePresenter.loadLine(busLineId)
    }

    /**
     * Only markers tagged with a StopInfo open the stop details, so taps on endpoint info windows
     * are ignored.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (marker.tag is StopInfo)
            linePresenter.openStopDetails(marker.tag as StopInfo)
    }

    /**
     * The offset is computed after the first layout, because measuredHeight is 0 before that. For
     * example, an 800 px panel with 16 dp equal to 48 px gives 800/4 - 48 = 152.
     */
    private fun applyParallaxOffset() {
        // Apply parallax offset based on the slidingPanel's height
        val viewTreeObserver = binding.slidingPanel.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Remove listener to avoid multiple calls
                binding.slidingPanel.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val height = binding.slidingPanel.measuredHeight
                val parallaxOffset = (height / 4) - this@BusLineInfoMapActivity.dpToPx(16f)

                binding.slidingPanel.setParallaxOffset(parallaxOffset)
            }
        })
    }

    /**
     * The close animation runs only when the activity is really finishing, not when it is merely
     * paused.
     */
    override fun onPause() {
        super.onPause()

        if (isFinishing)
            overridePendingTransition(AnimRes.hold, AnimRes.closeExit)
    }

    /**
     * The value from indexOfLine is passed to getColor as a color resource id, which tints the
     * badge behind the line's number. The destination text shows lineInfo.originB.
     */
    override fun showLineInfo(lineInfo: LineInfo) {
        binding.busLineHumanIdTv.text = lineInfo.humanId
        binding.originTv.text = lineInfo.originA
        binding.destinationTv.text = lineInfo.originB

        val backgroundColor = colorMapper.indexOfLine(lineInfo.id)

        val drawable = binding.busLineHumanIdTv.background
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, backgroundColor))

        binding.busLineHumanIdTv.fadeIn()
        binding.originTv.fadeIn()
        binding.destinationTv.fadeIn()
        binding.divider3.fadeIn()
        binding.directionFab.fadeIn()
    }

    /**
     * The destination is inserted into the format string resource.
     */
    override fun showDestination(destination: String) {
        binding.infoText.text = getString(StringRes.destinationFormat).format(destination)
    }

    /**
     * Handler() posts to the current thread's looper, and the list is scrolled to the first row
     * 200 ms after the new items are submitted.
     */
    override fun updateItems(items: List<StopInfo>) {
        stopAdapter.submitItems(items)

        Handler().postDelayed(
            {
                layoutManager.scrollToPositionWithOffset(0, 0)
        }, 200)
    }

    /**
     * Markers are created only on the first call, while the map is empty. Later calls just make
     * the existing markers visible again and ignore the list's contents. With stops [s1, s2, s3],
     * the start marker goes to s1 and the end marker goes to s3.
     */
    override fun showStopsA(busStopsA: List<StopInfo>) {
        if (stopMarkersA.isEmpty()) {
            busStopsA.forEach {
                val marker = markerCollection.addMarker(
                    MarkerOptions()
                        .position(LatLng(it.lat.toDouble(), it.lng.toDouble()))
                        .icon(BitmapDescriptorFactory.fromBitmap(jointBitmap))
                        .anchor(0.5f, 0.5f)
                )
                marker.tag = it
                stopMarkersA[it] = marker
            }
        } else {
            stopMarkersA.forEach { (_, marker) ->
                marker.isVisible = true
            }
        }

        // With an empty list, the endpoint markers keep their previous positions.
        if (busStopsA.isNotEmpty()) {
            updateEndpointMarkers(
                LatLng(busStopsA.first().lat.toDouble(), busStopsA.first().lng.toDouble()),
                LatLng(busStopsA.last().lat.toDouble(), busStopsA.last().lng.toDouble())
            )
        }
    }

    /**
     * This mirrors showStopsA, but it uses jointBitmap2 and stopMarkersB.
     */
    override fun showStopsB(busStopsB: List<StopInfo>) {
        // Reuse or create new markers for direction B
        if (stopMarkersB.isEmpty()) {
            busStopsB.forEach {
                val marker = markerCollection.addMarker(
                    MarkerOptions()
                        .position(LatLng(it.lat.toDouble(), it.lng.toDouble()))
                        .icon(BitmapDescriptorFactory.fromBitmap(jointBitmap2))
                        .anchor(0.5f, 0.5f)
                )
                marker.tag = it

                stopMarkersB[it] = marker
            }
        } else {
            stopMarkersB.forEach { (_, marker) ->
                marker.isVisible = true
            }
        }

        if (busStopsB.isNotEmpty()) {
            updateEndpointMarkers(
                LatLng(busStopsB.first().lat.toDouble(), busStopsB.first().lng.toDouble()),
                LatLng(busStopsB.last().lat.toDouble(), busStopsB.last().lng.toDouble())
            )
        }
    }

    /**
     * The first call adds both markers, and later calls only move them. The start icon is anchored
     * at its bottom centre, and the end icon is anchored at a quarter of its width along its
     * bottom edge.
     */
    fun updateEndpointMarkers(origin: LatLng, destination: LatLng) {
        if (startMarker == null) {
            startMarker = markerCollection.addMarker(
                MarkerOptions()
                    .position(origin)
                    .icon(BitmapDescriptorFactory.fromBitmap(busLineStartBitmap))
                    .anchor(0.5f, 1f)
            )
        } else {
            startMarker?.position = origin
        }

        if (endMarker == null) {
            endMarker = markerCollection.addMarker(
                MarkerOptions()
                    .position(destination)
                    .icon(BitmapDescriptorFactory.fromBitmap(busLineEndBitmap))
                    .anchor(0.25f, 1f)
            )
        } else {
            endMarker?.position = destination
        }
    }

    /**
     * The stop is looked up only in the marker map for the given direction. If it is missing, the
     * method returns before the camera moves. Otherwise the camera zooms to level 14 on the marker
     * and opens its info window.
     */
    override fun showStopDetails(busStopInfo: StopInfo, isDirectionA: Boolean) {
        val marker: Marker = if (isDirectionA && busStopInfo in stopMarkersA.keys)
            stopMarkersA.getValue(busStopInfo)
        else if (!isDirectionA  && busStopInfo in stopMarkersB.keys)
            stopMarkersB.getValue(busStopInfo)
        else
            return

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.position, 14f)
        map.animateCamera(cameraUpdate)

        marker.showInfoWindow()
    }

    fun onEmptyState() {
    }

    /**
     * The GeoJSON string is parsed only on the first call, and later calls reuse that layer,
     * although the bounds are applied every time. JSONObject throws JSONException if the text is
     * not valid JSON. The camera fits the south-west/north-east box with 20 dp of padding.
     */
    override fun drawPathA(linePathGeojson: String, pathBounds: Bounds) {
        if (directionAPath == null) {
            directionAPath = GeoJsonLayer(
                map,
                JSONObject(linePathGeojson),
                markerManager,
                null,
                null,
                null
            )
            directionAPath?.defaultLineStringStyle?.setColor(ContextCompat.getColor(this, ColorRes.linePath))
        }
        directionAPath?.addLayerToMap()

        val swBound = LatLng(pathBounds.swLat.toDouble(), pathBounds.swLng.toDouble())
        val neBound = LatLng(pathBounds.neLat.toDouble(), pathBounds.neLng.toDouble())
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
            LatLngBounds(swBound, neBound),
            this.dpToPx(20f))
        map.animateCamera(cameraUpdate)
    }

    /**
     * Only direction B's path layer is removed here, and its stop markers are hidden by clearMapA.
     */
    override fun showMarkersA() {
        directionBPath?.removeLayerFromMap()
    }

    /**
     * This mirrors drawPathA for direction B, with the same layer reuse and camera fitting.
     */
    override fun drawPathB(linePathGeojson: String, pathBounds: Bounds) {
        if (directionBPath == null) {
            directionBPath = GeoJsonLayer(
                map,
                JSONObject(linePathGeojson),
                markerManager,
                null,
                null,
                null
            )
            directionBPath?.defaultLineStringStyle?.setColor(ContextCompat.getColor(this, ColorRes.linePath))
        }
        directionBPath?.addLayerToMap()
        directionAPath?.setOnFeatureClickListener { }

        val swBound = LatLng(pathBounds.swLat.toDouble(), pathBounds.swLng.toDouble())
        val neBound = LatLng(pathBounds.neLat.toDouble(), pathBounds.neLng.toDouble())
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
            LatLngBounds(swBound, neBound),
            this.dpToPx(20f))
        map.animateCamera(cameraUpdate)
    }

    /**
     * Only direction A's path layer is removed here, and its stop markers are hidden by clearMapB.
     */
    override fun showMarkersB() {
        directionAPath?.removeLayerFromMap()
    }

    /**
     * This hides direction B's stop markers without removing them, so showStopsB can make them
     * visible again.
     */
    override fun clearMapA() {
        if (stopMarkersB.isNotEmpty())
            stopMarkersB.values.forEach {
                it.isVisible = false
            }
    }

    /**
     * This hides direction A's stop markers without removing them, so showStopsA can make them
     * visible again.
     */
    override fun clearMapB() {
        if (stopMarkersA.isNotEmpty())
            stopMarkersA.values.forEach {
                it.isVisible = false
            }
    }
}
