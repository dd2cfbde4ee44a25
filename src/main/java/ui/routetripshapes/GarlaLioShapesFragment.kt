/*
 * Shows one transit route's trip shape on a map, with its stops in a sliding-up list and a header
 * for the route. The arguments carry the route id, route type and starting camera; the view model
 * is built from the id and type. Nearly all setup waits for onMapReady, which styles the map,
 * wires the list, info windows, sliding panel and location helpers, and only then calls
 * bindObservers. That order matters because the lateinit map field is read by drawShape and by the
 * view-model events. Success states redraw the polyline and markers, and each camera stop
 * re-filters marker visibility by zoom.
 */
package ui.routetripshapes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.map.ui.MapLocationBinder
import app.map.ui.RetryPanel
import app.map.ui.UserLocationOverlay
import app.nearby.stops.RouteShapeViewModel
import app.report.dpToPx
import app.report.hide
import app.report.makeInvisible
import app.report.show
import app.report.vectorToBitmap
import app.transit.LayeredBitmapParams
import app.ui.viewmodel.LocationContract
import com.torravel.univ.databinding.FragmentGarlaLioShapesBinding
import com.torravel.univ.databinding.UnivShapesStopInfoWindowBinding
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.domain.entities.UnivUiTripShape
import com.torravel.univ.lib.ui.routetripshapes.UiStopForShapeHolder
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.lib.ui.TintedLayerDrawable
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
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
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.maps.android.SphericalUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import logging.Logger
import mvi.EventObserver
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import resources.Attrs
import resources.Colors
import resources.Drawables
import resources.Ids
import resources.Layouts
import providers.ConfigurationsProvider
import providers.RepositoryStore
import sharedresources.Bools
import sharedresources.Raws

class GarlaLioShapesFragment : Fragment(),
    OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener,
    GoogleMap.OnInfoWindowClickListener {

    /**
     * Host contract. onAttach requires the hosting context to implement it, and the fragment
     * forwards stop presses and poster navigation to it.
     */
    interface GarlaLioShapesFragmentListener {
        fun onRouteRequested(composedRouteId: UnivAgencyAndId, type: RouteType)
        fun onStopSelected(uiStop: UnivUiStop)
    }

    companion object {

        /**
         * The route id is stored as its agencyAndId string and the route type as its numeric id.
         * The viewModel factory, onMapReady and the NavigateToPosters handler read these same keys
         * back.
         */
        fun createArguments(
            routeId: UnivAgencyAndId,
            routeType: RouteType,
            lat: Float,
            lng: Float,
            zoom: Float
        ): Bundle {
            return Bundle().apply {
                putString("route_id", routeId.agencyAndId)
                putFloat("lat", lat)
                putFloat("lng", lng)
                putFloat("zoom", zoom)
                putInt("route_type", routeType.id)
            }
        }

        /**
         * Builds the fragment with the arguments from createArguments; lat, lng and zoom only set
         * the first camera position in onMapReady.
         */
        fun newInstance(
            composedRouteId: UnivAgencyAndId,
            routeType: RouteType,
            lat: Float,
            lng: Float,
            zoom: Float
        ) = GarlaLioShapesFragment().apply {
            arguments = createArguments(
                routeId = composedRouteId,
                routeType = routeType,
                lat = lat,
                lng = lng,
                zoom = zoom
            )
        }
    }

    /**
     * Non-null accessor that throws outside the span from onCreateView to onDestroyView, where
     * _retryBinding is set and cleared.
     */
    private val retryBinding get() = _retryBinding!!
    private var _binding: FragmentGarlaLioShapesBinding? = null
    private var _retryBinding: SharedRetryBinding? = null
    private var listener: GarlaLioShapesFragmentListener? = null
    private val stateHelper = RetryPanel()
    private val mapHelper = MapLocationBinder()
    private val locationHelper = UserLocationOverlay()
    /**
     * Assigned in onMapReady. Observers and click listeners are bound only after that, so nothing
     * reads it before assignment.
     */
    private lateinit var map: GoogleMap
    /**
     * The currently drawn route line; drawShape removes it before adding a new one.
     */
    private var polyline: Polyline? = null
    private val binding get() = _binding!!
    private val iconFactory: RepositoryStore by inject()
    private val routeLookup: ConfigurationsProvider by inject()
    /**
     * Set by drawShape before markers are added, because both lazy marker icons read it through
     * the !! operator.
     */
    private var selectedShape: UnivUiTripShape? = null

    /**
     * The view model receives the route id and the RouteType rebuilt from the integer stored in
     * the arguments.
     */
    private val viewModel: RouteShapeViewModel by viewModel {
        val id = requireArguments().getString("route_id")!!
        val type = RouteType.fromId(requireArguments().getInt("route_type"))
        parametersOf(UnivAgencyAndId(id), type)
    }

    /**
     * The colouring logic returns a colour string without a leading #, so "#" is prepended before
     * Color.parseColor. Because the value is lazy, the tinted arrow is built once, from whichever
     * shape is selected at first use.
     */
    private val distanceMarkerIcon by lazy {
        val shape = selectedShape!!
        val logic = routeLookup.getRouteFeatures(shape.route.agencyAndType).defaultRouteIconColoringLogic
        val color = logic.invoke(
            shape.route
        )
        requireContext().vectorToBitmap(Drawables.distanceArrow, Color.parseColor("#$color"), 1.2f)
    }

    /**
     * Built once on first use from the selected shape's route features, then scaled by 0.8 through
     * the layered-bitmap factory.
     */
    private val stopMarkerIcon by lazy {
        val shape = selectedShape!!
        val features = routeLookup.getRouteFeatures(
            shape.route.agencyAndType
        )
        val layeredParams = features.stopIconInGarlaLioMapLayeredBitmapParamsProvider.invoke(
            selectedShape!!.route
        )
        iconFactory.createLayeredBitmap(layeredParams, 0.8f)
    }

    /**
     * Stop markers carry their UnivUiStop in Marker.tag. CenterSelectedStop, createInfoWindow and
     * onInfoWindowClick all depend on that tag; distance markers get no tag.
     */
    private val stopMarkers = mutableListOf<Marker>()
    private val distanceMarkers = mutableListOf<Marker>()

    private val stopAdapter by lazy {
        ShapeStopAdapter(
            Layouts.stopForShapeItem,
            UiStopForShapeHolder::class.java,
            viewModel,
            routeLookup
        )
    }

    /**
     * Kept as a field, not only set on the RecyclerView, so scrollToTop can call
     * scrollToPositionWithOffset on it.
     */
    private val layoutManager by lazy {
        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with ClassCastException when the host does not implement the listener, so the
        // later listener?. calls only skip after onAttach has not run.
        listener = context as? GarlaLioShapesFragmentListener
            ?: throw ClassCastException("$context must implement GarlaLioShapesFragmentListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentGarlaLioShapesBinding.inflate(inflater, container, false).also { binding ->
        this._binding = binding
        // The retry views live inside the same root layout, so they are bound from it rather than
        // inflated separately.
        this._retryBinding = SharedRetryBinding.bind(binding.root)
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping both bindings lets the view hierarchy be released; any later binding access
        // throws.
        this._binding = null
        this._retryBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the retry button is wired here; the rest of the setup runs once getMapAsync
        // delivers the map to onMapReady.
        setupRetry(retryBinding, viewModel::onRetryPressed)
        (childFragmentManager.findFragmentById(Ids.mapFragment) as SupportMapFragment).getMapAsync(this)
    }

    private fun bindObservers() {
        viewModel.state.observe(viewLifecycleOwner, ::onLoadState)
        viewModel.events.observe(
            viewLifecycleOwner,
            EventObserver { event ->
                when (event) {
                    is RouteShapeViewModel.UiEvent.CenterSelectedStop -> {
                        // Looks up the stop marker whose tag equals the event's stop; if none
                        // matches, nothing happens. The zoom of 14 is above the stop threshold of
                        // 12 in updateMarkerVisibility, so the marker made visible here stays
                        // visible after the camera settles.
                        stopMarkers.firstOrNull { (it.tag as? UnivUiStop) == event.uiStop }
                            ?.let { marker ->
                                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.position, 14f)
                                map.animateCamera(cameraUpdate)
                                marker.isVisible = true
                                marker.showInfoWindow()
                            }
                    }

                    is RouteShapeViewModel.UiEvent.StopPressed -> {
                        listener?.onStopSelected(event.uiStop)
                    }

                    is RouteShapeViewModel.UiEvent.NavigateToPosters -> {
                        // The route type is read again from the arguments, because the event only
                        // carries the route id.
                        listener?.onRouteRequested(
                            event.composedRouteId,
                            RouteType.fromId(
                                requireArguments().getInt("route_type")
                            )
                        )
                    }
                }.exhaustive
            }
        )

        // Buttons are wired only here, after the map exists, since their actions lead to state
        // changes that draw on it.
        binding.directionFab.setOnClickListener { onDirectionClick(it) }
        binding.postersFab.setOnClickListener { onPostersClick(it) }
        binding.recenterButton.setOnClickListener { onRecenterClick(it) }
    }

    /**
     * Loading shows the panel and spinner and hides retry. Empty hides the spinner, makes the
     * panel invisible and shows retry. Success hides retry, redraws header and shape, toggles the
     * FABs, then hides the spinner.
     */
    private fun onLoadState(state: RouteShapeViewModel.State) {
        when (state) {
            RouteShapeViewModel.State.Loading -> {
                binding.umanoSlidingLayout.show()
                binding.progressBar.show()
                showLoading()
            }

            RouteShapeViewModel.State.Empty -> {
                binding.progressBar.hide()
                binding.umanoSlidingLayout.makeInvisible()
                showError()
            }

            is RouteShapeViewModel.State.Success -> {
                binding.umanoSlidingLayout.show()
                showLoading()
                bindRouteHeader(state.uiShape)
                drawShape(state.uiShape)
                // The direction FAB only appears when the view model reports more than one shape
                // to cycle through with advanceShape.
                if (state.hasMultipleShapes) binding.directionFab.show() else binding.directionFab.hide()
                if (state.hasPosters) binding.postersFab.show() else binding.postersFab.hide()
                binding.progressBar.hide()
            }
        }.exhaustive
    }

    private fun onDirectionClick(view: View) {
        viewModel.advanceShape()
    }

    private fun onPostersClick(view: View) {
        viewModel.navigateToPosters()
    }

    private fun onRecenterClick(view: View) {
        // The recenter button calls the view model's stop method; the fragment moves no camera
        // itself here.
        viewModel.stop()
    }

    /**
     * Fits the camera to every polyline point with 40 px of padding. LatLngBounds.Builder.build
     * throws IllegalStateException when no point was included.
     */
    private fun fitBounds(r: Polyline) {
        val builder = LatLngBounds.Builder()
        r.points.forEach { builder.include(it) }
        val bounds = builder.build()
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // A boolean resource picks the dark or light raw JSON map style.
        if (requireActivity().resources.getBoolean(Bools.useDarkMapStyle)) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), Raws.darkMapStyle))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), Raws.lightMapStyle))
        }
        // Arguments hold floats, so lat and lng are widened to double for LatLng.
        val loc = LatLng(
            requireArguments().getFloat("lat").toDouble(),
            requireArguments().getFloat("lng").toDouble()
        )
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                loc,
                requireArguments().getFloat("zoom")
            )
        )

        // Turns off the toolbar, compass and my-location button, leaving the custom recenter
        // button.
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false

        // Every camera stop reruns the zoom-based marker filtering in onCameraIdle.
        map.setOnCameraIdleListener(this)

        binding.stopsRv.apply {
            layoutManager = this@GarlaLioShapesFragment.layoutManager
            adapter = stopAdapter
            addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))
        }

        // getInfoWindow supplies the whole window frame. When it returns null, the map falls back
        // to getInfoContents, which also returns null here, and so to its default window.
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                return createInfoWindow(marker)
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        })

        map.setOnInfoWindowClickListener(this)

        // Sliding panel, map binding, location overlay and then observers are set up in this
        // order. Observers come last, so state handling runs with the map, list and panel ready.
        setupSlidingPanel()

        setupMap(
            fragment = this,
            map = map,
            viewModel = viewModel
        )

        setupLocation(
            map = map,
            userLocationLiveData = viewModel.locationSource,
            lifecycleOwner = viewLifecycleOwner
        )

        bindObservers()
    }

    /**
     * Returns null for any marker without a UnivUiStop tag. It inflates a fresh view on each call
     * and adds one chip per route serving the stop.
     */
    private fun createInfoWindow(marker: Marker): View? {
        if (marker.tag !is UnivUiStop) return null
        val stop = marker.tag as UnivUiStop
        val binding = UnivShapesStopInfoWindowBinding.inflate(layoutInflater, null, false)
        val background = TintedLayerDrawable(requireContext()).apply {
            setTintColor(ContextCompat.getColor(requireContext(), Colors.infoWindowBackground))
        }
        binding.infoWindowContainer.background = background
        binding.stopNameTv.text = stop.stop.name
        binding.stopCodeTv.text = stop.stop.code

        // The stop icon uses only the service icon from the stop's config features; the first two
        // layer parameters are null.
        val features = routeLookup.getRouteFeatures(stop.config)
        val mLayeredParams = LayeredBitmapParams(
            null,
            null,
            features.serviceIconResId,
        )
        binding.stopIconIv.setImageBitmap(iconFactory.createLayeredBitmap(mLayeredParams, 0.8f))
        // Each chip is tinted with its own route's colour string, prefixed with # like elsewhere.
        // Chips are 20dp tall and wrap their width, so a stop with three routes gets three chips.
        stop.routes.forEach { route ->
            val logic = routeLookup.getRouteFeatures(route.agencyAndType).defaultRouteIconColoringLogic
            val color = logic.invoke(route)
            val chip = Chip(requireContext(), null, Attrs.chipStyle)
            chip.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#$color"))
            val layoutParams = ChipGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(requireContext(), 20f)
            )
            chip.layoutParams = layoutParams
            chip.text = route.humanId
            binding.routesChipGroup.addView(chip)
        }
        return binding.root
    }

    override fun onCameraIdle() {
        updateMarkerVisibility()
    }

    /**
     * Stops show above zoom 12 and distance arrows above zoom 13. At zoom 12.5, for example, stops
     * are visible and arrows hidden. Each marker is only touched when its visibility actually
     * changes.
     */
    private fun updateMarkerVisibility() {
        val zoom = map.cameraPosition.zoom
        if (zoom <= 12f) {
            stopMarkers.forEach { if (it.isVisible) it.isVisible = false }
        } else {
            stopMarkers.forEach { if (!it.isVisible) it.isVisible = true }
        }
        if (zoom <= 13f) {
            distanceMarkers.forEach { if (it.isVisible) it.isVisible = false }
        } else {
            distanceMarkers.forEach { if (!it.isVisible) it.isVisible = true }
        }
    }

    private fun setupSlidingPanel() {
        // One-shot layout listener: it removes itself on the first pass, then uses the measured
        // height. For example, a 1600 px layout gets a parallax offset of 400 px minus 16dp.
        binding.umanoSlidingLayout.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.umanoSlidingLayout.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val totalHeight = binding.umanoSlidingLayout.measuredHeight

                // Parallax offset: a quarter of the layout height minus 16dp
                binding.umanoSlidingLayout.setParallaxOffset(((totalHeight / 4)) - dpToPx(requireContext(), 16f))
            }
        })

        binding.umanoSlidingLayout.addPanelSlideListener(
            object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState?,
                    newState: SlidingUpPanelLayout.PanelState
                ) {

                }

                override fun onPanelSlide(
                    panel: View?,
                    slideOffset: Float
                ) {
                    Logger.log("slideOffset: $slideOffset")
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow
                    // turns 0 to 180 degrees while both FABs fade out. The posters FAB alpha is
                    // left alone while that FAB is GONE.
                    binding.slideArrowIv.rotation = (slideOffset * 180)
                    binding.directionFab.alpha = 1f - slideOffset
                    if (binding.postersFab.visibility != View.GONE) {
                        binding.postersFab.alpha = 1f - slideOffset
                    }
                }
            }
        )
    }

    /**
     * Routes with custom icons get a drawn logo. Other routes show their humanId on a background
     * tinted with the route colour.
     */
    private fun bindRouteHeader(uiShape: UnivUiTripShape) {
        val features = routeLookup.getRouteFeatures(uiShape.route.agencyAndType)
        val color = features.defaultRouteIconColoringLogic.invoke(uiShape.route)
        if (features.hasCustomRouteIcons) {
            iconFactory.drawRouteLogo(
                uiShape.route,
                binding.routeLogo
            )
            binding.routeLogo.show()
            binding.routeHumanIdTv.hide()
        } else {
            binding.routeHumanIdTv.text = uiShape.route.humanId
            DrawableCompat.setTint(
                binding.routeHumanIdTv.background,
                Color.parseColor("#$color")
            )
            binding.routeLogo.hide()
            binding.routeHumanIdTv.show()
        }
        binding.routeNameTv.text = uiShape.route.name
        // Marking the name as selected is what lets a TextView with marquee ellipsizing scroll.
        binding.routeNameTv.isSelected = true
        binding.lineDirectionTv.text = uiShape.modelTrip.head
        binding.lineDirectionTv.show()
        binding.lineDirectionArrowIv.show()
    }

    /**
     * Stores the shape first for the lazy icons, refreshes the stop list, then replaces every map
     * overlay. It adds the polyline, fits the camera to it, then adds the stop markers and
     * distance arrows.
     */
    private fun drawShape(uiShape: UnivUiTripShape) {
        val features = routeLookup.getRouteFeatures(uiShape.route.agencyAndType)
        val color = features.defaultRouteIconColoringLogic.invoke(uiShape.route)
        selectedShape = uiShape
        stopAdapter.setRoute(uiShape.route)
        stopAdapter.setItems(uiShape.stops)

        // The scroll to the first item is posted 200 ms later on the main looper, after the new
        // items have been handed to the adapter.
        Handler().postDelayed({
            scrollToTop()
        }, 200)

        // Build polyline points from provided shape data
        val points = uiShape.shapePoints.map { sp ->
            LatLng(sp.lat.toDouble(), sp.lng.toDouble())
        }

        // Remove previous overlays
        polyline?.remove()
        // Old markers are removed from the map and the lists are cleared, so
        // updateMarkerVisibility only ever iterates the current shape's markers.
        distanceMarkers.forEach { it.remove() }
        distanceMarkers.clear()
        stopMarkers.forEach { it.remove() }
        stopMarkers.clear()

        val r1 = map.addPolyline(
            PolylineOptions()
                .color(Color.parseColor("#$color"))
                .geodesic(false)
                .addAll(points)
        )

        // The camera is fitted to the new line, and the zoom it settles at then drives marker
        // visibility through onCameraIdle.
        fitBounds(r1)
        polyline = r1

        uiShape.stops
            .forEach { sdto ->
                val model = map.addMarker(
                    MarkerOptions()
                        .position(
                            LatLng(
                                sdto.stop.lat.toDouble(),
                                sdto.stop.lng.toDouble(),
                            )
                        )
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                stopMarkerIcon
                            )
                        )
                        .anchor(0.5f, 0.5f)
                )

                // addMarker can return null; only real markers are tagged and tracked.
                if (model != null) {
                    // set the data associated with the marker
                    model.tag = sdto
                    stopMarkers.add(model)
                }
            }

        // Place a direction marker roughly every 600 m along the shape
        var walked = 0.0
        // Distance accumulates segment by segment. With segments of 250, 250 and 150 m, the
        // running total reaches 650 m on the third, so an arrow goes at that segment's midpoint
        // and the counter resets to 0, dropping the 50 m excess.
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            walked += SphericalUtil.computeDistanceBetween(a, b)
            if (walked > 600.0) {
                walked = 0.0
                // The heading is in degrees clockwise from north, from a to b. The midpoint is a
                // plain average of coordinates, and flat(true) keeps the rotated arrow aligned
                // with the map as it turns.
                val bearing = SphericalUtil.computeHeading(a, b)
                val mid = LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)
                val model = map.addMarker(
                    MarkerOptions()
                        .position(mid)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(distanceMarkerIcon)
                        )
                        .rotation(
                            bearing.toFloat()
                        ).anchor(0.5f, 0.5f)
                        .flat(true)
                )

                if (model != null) {
                    distanceMarkers.add(model)
                }
            }
        }
    }

    /**
     * Moves the first stop to the top edge with zero offset.
     */
    private fun scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Only stop markers carry a UnivUiStop tag; the stop is passed to the view model's pressStop.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val uiStop = marker.tag as UnivUiStop
        viewModel.pressStop(uiStop)
    }

    /**
     * Only hides the retry panel; the spinner is managed separately in onLoadState.
     */
    fun showLoading() {
        stateHelper.hideRetry()
    }

    fun showError() {
        stateHelper.showRetry()
    }

    /**
     * Thin delegates that hand the map, retry binding and location LiveData to the helper objects
     * created as fields.
     */
    fun setupMap(fragment: Fragment, map: GoogleMap, viewModel: LocationContract) {
        mapHelper.bindToViewModel(fragment, map, viewModel)
    }

    fun setupRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        stateHelper.bind(binding, onRetryPressedAction)
    }

    fun setupLocation(
        map: GoogleMap,
        userLocationLiveData: LiveData<GeoPoint>,
        lifecycleOwner: LifecycleOwner
    ) {
        // The overlay receives viewLifecycleOwner from onMapReady, tying location updates to the
        // view's lifecycle.
        locationHelper.attach(map, userLocationLiveData, lifecycleOwner)
    }

}
