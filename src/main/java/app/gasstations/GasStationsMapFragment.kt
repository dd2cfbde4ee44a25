/*
 * Shows gas stations as price markers on a Google map, driven by an activity-scoped view model.
 * onViewCreated asks the child SupportMapFragment for the map. onMapReady configures the map,
 * wires the click, camera and info-window callbacks, and collects view model state while the view
 * is started. Each Success state, and each camera idle, reconciles the markers map against the
 * stations inside the visible region. That map links each station to its marker and serves click
 * lookup, info-window content and removal. Marker icons are made by inflating a layout offscreen
 * and drawing it into a bitmap tinted by relative price.
 */
package app.gasstations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.fuel.GasStationsViewModel
import app.fuel.RequestState
import app.gasstation.ui.GasFormatter
import app.gasstation.ui.UiGasStation
import logging.Logger
import app.report.hide
import app.report.show
import app.resources.IconResources
import app.resources.IdResources
import app.resources.LayoutResources
import com.torravel.submodulegas.databinding.FragmentGasStationsMapBinding
import com.torravel.submodulegas.databinding.InfoWindowLayoutMapBinding
import com.torravel.submodulegas.domain.entities.FuelType
import com.torravel.submodulegas.domain.entities.ProductTypeAndPrice
import com.torravel.submodulegas.domain.entities.RelativePrice
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.alrofen.transit.shared.lib.ui.ViewBindingFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import java.math.BigDecimal

class GasStationsMapFragment : ViewBindingFragment<FragmentGasStationsMapBinding>(
	FragmentGasStationsMapBinding::class,
), OnMapReadyCallback {

	/**
	 * Shared with the activity; the code both collects its state and reads state.value
	 * synchronously in callbacks.
	 */
	private val viewModel: GasStationsViewModel by activityViewModel()

	/**
	 * Null until onMapReady; every use goes through a safe call, so marker work attempted earlier
	 * silently does nothing.
	 */
	private var map: GoogleMap? = null

	/**
	 * Keyed by UiGasStation equality. Going from a Marker back to its station is a linear scan
	 * over the entries.
	 */
	private val markers = mutableMapOf<UiGasStation, Marker>()

	/**
	 * The icon is centred on the station's position because of the 0.5/0.5 anchor.
	 * offerPercentiles must be non-null here or the !! throws. The marker is recorded only when
	 * the map exists and addMarker returns a marker.
	 */
	private fun addMarker(station: UiGasStation, offer: ProductTypeAndPrice) {
		val marker = MarkerOptions()
			.position(LatLng(station.latitude, station.longitude))
			.icon(
				BitmapDescriptorFactory.fromBitmap(
					createMarkerBitmap(
						priceText = offer.price,
						relativePrice = offer.getRelativePrice(station.offerPercentiles!!),
						isPrivateUse = station.isTypeR,
					),
				),
			).anchor(0.5f, 0.5f)
		map?.addMarker(marker)?.let {
			markers[station] = it
		}
	}

	private fun createMarkerBitmap(
		priceText: BigDecimal,
		relativePrice: RelativePrice,
		isPrivateUse: Boolean,
	): Bitmap {
		// With no parent, the inflated view's size comes only from the measure pass below.
		val view = LayoutInflater.from(context).inflate(
			LayoutResources.gasStationMarker,
			null,
		)
		// For non-private stations the icon view keeps whatever the marker layout defines.
		if (isPrivateUse) {
			val privateUseIcon = view.rootView.findViewById<ImageView>(IdResources.privateUseIcon)
			privateUseIcon.setImageDrawable(
				AppCompatResources.getDrawable(
					requireContext(),
					IconResources.privateUse,
				),
			)
		}
		// The whole marker background is tinted with the colour GasFormatter picks for the
		// relative price.
		view.setBackgroundTintList(
			ContextCompat.getColorStateList(
				requireContext(),
				GasFormatter.relativePriceColor(relativePrice),
			),
		)
		val priceTextView = view.findViewById<TextView>(IdResources.priceText)
		priceTextView.text = GasFormatter.formatPrice(priceText)

		// UNSPECIFIED specs let the view take its natural content size. Without measure and layout
		// the measured size would be zero, and Bitmap.createBitmap rejects a zero width or height.
		val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		view.measure(widthSpec, heightSpec)

		val markerWidth = view.measuredWidth
		val markerHeight = view.measuredHeight
		view.layout(0, 0, markerWidth, markerHeight)

		val bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		view.draw(canvas)
		return bitmap
	}

	/**
	 * Adds a marker first if none exists, for example when the selected station lay outside the
	 * visible bounds. It then matches by stationId rather than equality. The window opens and the
	 * camera pans only when the window is not already shown, so repeated emissions with the same
	 * selection do not re-animate.
	 */
	private fun showInfoWindow(station: UiGasStation) {
		// Populate marker if not already marker is displayed
		if (markers[station] == null) {
			val offer =
				station.findCheapestOffer(viewModel.state.value.selectedFuelType)
			if (offer != null) {
				addMarker(
					station = station,
					offer = offer,
				)
			}
		}
		val stationOnMap = markers.keys.firstOrNull { it.stationId == station.stationId }
		if (stationOnMap != null) {
			val marker = markers[stationOnMap]

			Logger.log("isInfoWindowShown: ${marker?.isInfoWindowShown}")

			if (marker != null && !marker.isInfoWindowShown) {
				marker.showInfoWindow()
				map?.animateCamera(
					CameraUpdateFactory.newLatLng(
						LatLng(stationOnMap.latitude, stationOnMap.longitude),
					),
				)
			}
		}
	}

	/**
	 * Reuses the latest state. Any non-Success state leaves the existing markers untouched.
	 */
	private fun refreshStations() {
		viewModel.state.value.let {
			val gasStations = it.requestState
			if (gasStations is RequestState.Success) {
				populateGasStations(
					stations = gasStations.gasStations,
					selectedFuelType = it.selectedFuelType,
				)
			}
		}
	}

	/**
	 * Returning true suppresses the map's default click handling. Selection is changed in the view
	 * model instead, and the info window is opened from the state collector when selectedStationId
	 * is set.
	 */
	private fun onMarkerClick(marker: Marker): Boolean {
		val clickedStation = markers.entries.firstOrNull { it.value == marker }?.key

		clickedStation?.let {
			viewModel.toggleStationSelection(uiGasStation = it)
		}
		return true
	}

	private fun onInfoWindowClick(marker: Marker) {
		markers.entries.firstOrNull { it.value == marker }?.key?.let { station ->
			viewModel.selectStation(uiGasStation = station)
		}
	}

	/**
	 * Example: a station in view with no marker and an offer gets a marker. One in view with a
	 * marker gets a redrawn icon, or is removed if the selected fuel has no offer. One out of view
	 * loses its marker.
	 */
	private fun populateGasStations(
		stations: List<UiGasStation>,
		selectedFuelType: FuelType,
	) {
		val start = SystemClock.elapsedRealtime()
		Logger.log("populateGasStations called")

		// The visible bounds are read once per pass, so camera movement mid-pass is not reflected.
		map?.let { googleMap ->
			val visibleBounds = googleMap.projection.visibleRegion.latLngBounds

			// filter builds a separate list first, so removing entries inside forEach does not
			// mutate the collection being iterated.
			markers.keys.filter { it !in stations }.forEach { station ->
				markers[station]?.remove()
				markers.remove(station)
			}

			stations.forEach { station ->
				if (!visibleBounds.contains(
						LatLng(
							station.latitude,
							station.longitude,
						),
					)
				) {
					markers[station]?.remove()
					markers.remove(station)
				} else if (markers[station] == null) {
					station.findCheapestOffer(selectedFuelType)?.let { offer ->
						addMarker(
							station = station,
							offer = offer,
						)
					}
				} else {
					val offer = station.findCheapestOffer(selectedFuelType)
					if (offer == null) {
						markers[station]?.remove()
						markers.remove(station)
					} else {
						// Icons are rebuilt on every pass, which picks up a changed fuel type or
						// new prices.
						markers[station].let { marker ->
							marker?.setIcon(
								BitmapDescriptorFactory.fromBitmap(
									createMarkerBitmap(
										priceText = offer.price,
										relativePrice = offer.getRelativePrice(station.offerPercentiles!!),
										isPrivateUse = station.isTypeR,
									),
								),
							)
						}
					}
				}
			}
		}
		val end = SystemClock.elapsedRealtime()
		Logger.log("populateGasStations complete elapsed millis: ${end - start}")
	}

	override fun onMapReady(map: GoogleMap) {
		this.map = map
		// Repeated by the state collector below, so later permission changes are applied too.
		map.isMyLocationEnabled = viewModel.state.value.locationPermission

		this.map?.run {
			uiSettings.run {
				isCompassEnabled = false
				isMapToolbarEnabled = false
				isMyLocationButtonEnabled = true
				isZoomControlsEnabled = true
			}
			// Zoom is clamped to 6–30, and the camera starts at the state's coordinates at zoom
			// 13.
			setMinZoomPreference(6.0f)
			setMaxZoomPreference(30.0f)
			moveCamera(
				CameraUpdateFactory.newLatLngZoom(
					LatLng(
						viewModel.state.value.lat.toDouble(),
						viewModel.state.value.lng.toDouble(),
					),
					13f,
				),
			)
		}
		// The visible station set depends on the bounds, so markers are reconciled each time the
		// camera stops.
		this.map?.setOnCameraIdleListener {
			refreshStations()
		}
		this.map?.setOnMarkerClickListener { marker ->
			onMarkerClick(marker)
		}

		this.map?.setOnInfoWindowClickListener { marker ->
			onInfoWindowClick(marker)
		}

		this.map?.setInfoWindowAdapter(
			object : GoogleMap.InfoWindowAdapter {
				// Used only when getInfoWindow returns null, which happens for markers not found
				// in the markers map.
				override fun getInfoContents(marker: Marker): View? = null

				// The price shown is the cheapest offer for the selected fuel type, or the "---
				// €/L" placeholder when there is none.
				override fun getInfoWindow(marker: Marker): View? {
					val clickedStation =
						markers.entries.firstOrNull { it.value == marker }?.key
					if (clickedStation != null) {
						val binding = InfoWindowLayoutMapBinding.bind(
							layoutInflater.inflate(
								LayoutResources.infoWindowLayoutMap,
								null,
							),
						)
						val cheapestOffer = clickedStation.offer
							.filter { it.productType.fuelType == viewModel.state.value.selectedFuelType }
							.minByOrNull { it.price }
						val price = cheapestOffer?.price?.let { GasFormatter.formatPrice(it) } ?: "--- €/L"
						val privateUseTv = binding.privateUseTv

						if (clickedStation.isTypeR) {
							privateUseTv.show()
						} else {
							privateUseTv.hide()
						}
						binding.stationNameTv.text = clickedStation.stationName
						binding.addressTv.text =
							GasFormatter.formatFullAddress(clickedStation)
						binding.priceTv.text =
							"$price - ${GasFormatter.fuelTypeName(
								viewModel.state.value.selectedFuelType,
								requireContext(),
							)}"
						return binding.root
					}
					return null
				}
			},
		)

		// Keep markers and loading state in sync with the view model while the view is started
		viewLifecycleOwner.lifecycleScope.launch {
			// Collection is cancelled when the view stops and restarted when it starts again.
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.state.collect { state ->
					this@GasStationsMapFragment.map?.isMyLocationEnabled = state.locationPermission
					// Loading shows the overlay and Success hides it after populating. Idle leaves
					// the overlay in its current state.
					when (val requestState = state.requestState) {
						RequestState.Loading -> getBinding().loadingView.show()
						is RequestState.Success -> {
							populateGasStations(
								stations = requestState.gasStations,
								selectedFuelType = state.selectedFuelType,
							)
							// Runs after populateGasStations so the markers map already reflects
							// this state before showInfoWindow looks up the marker.
							if (state.selectedStationId != null) {
								requestState.gasStations
									.firstOrNull { it.stationId == state.selectedStationId }
									?.let { showInfoWindow(it) }
							}
							getBinding().loadingView.hide()
						}
						RequestState.Idle -> Unit
					}
				}
			}
		}
	}

	companion object {
		fun create() = GasStationsMapFragment()
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?,
	) {
		super.onViewCreated(view, savedInstanceState)

		// The overlay stays until the first Success state. getMapAsync below requires the child
		// with IdResources.mapFragment to be a SupportMapFragment, and it calls onMapReady later.
		getBinding().loadingView.show()

		(childFragmentManager.findFragmentById(IdResources.mapFragment) as SupportMapFragment).getMapAsync(this)
	}
}
