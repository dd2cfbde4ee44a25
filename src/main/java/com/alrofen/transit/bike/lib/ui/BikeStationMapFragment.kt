/*
 * Shows bike-share stations as markers on a Google map. Each marker icon is colored by how many
 * bikes or free docks the station has and is labeled with that count. The map is requested
 * asynchronously in onViewCreated. When onMapReady runs, it wires the map listeners and starts
 * three collectors tied to the view lifecycle. On each Success state, updateMap creates or
 * restyles markers and fills the id-keyed caches that the info window adapter reads. Marker clicks
 * select a station, info window clicks toggle a favorite, and the switch flips between bike and
 * dock lookup.
 */
package com.alrofen.transit.bike.lib.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alrofen.transit.bike.R
import com.alrofen.transit.bike.databinding.FragmentBikeStationMapBinding
import com.alrofen.transit.bike.databinding.InfoWindowBikeStationBinding
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import com.alrofen.transit.shared.lib.ui.ViewBindingFragment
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
import com.google.android.material.snackbar.Snackbar
import app.report.drawCenteredText
import app.report.dpToPx
import app.report.getFormattedString
import app.report.hide as hideView
import app.report.show as showView
import app.report.toBitmap
import resources.BoolRes
import resources.FavoriteIconResources
import resources.RawRes
import resources.StringRes
import bikes.BikeServiceNames as ServiceNames
import app.span.ColorSpan
import bike.BikeMapViewModel
import bike.BikeViewModel
import logging.Logger
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

class BikeStationMapFragment :
    ViewBindingFragment<FragmentBikeStationMapBinding>(FragmentBikeStationMapBinding::class),
    OnMapReadyCallback {

  private val binding get() = getBinding()
  /**
   * Assigned only in onMapReady; updateMap is reached only from the state collector started inside
   * onMapReady, so the map is set before any marker work.
   */
  private lateinit var map: GoogleMap
  private val bikeViewModel: BikeViewModel by activityViewModel()
  private val bikeMapViewModel: BikeMapViewModel by viewModel()
  private val serviceName: String by inject(named(ServiceNames.BIKE_SERVICE_NAME))

  /**
   * Keyed by station id and filled only when addMarker returns a marker; whether it is empty
   * decides if updateMap fits the camera to all stations.
   */
  private val markers = LinkedHashMap<String, Marker>()
  /**
   * Entries are overwritten by id on every update and never removed here; the info window reads
   * the latest status from this cache.
   */
  private val statusesById = LinkedHashMap<String, BikeStationStatus>()
  /**
   * Filled only when a station's marker is first created, so later updates don't replace the
   * cached station.
   */
  private val stationsById = LinkedHashMap<String, BikeStationInfo>()
  /**
   * Rewritten for every station on each updateMap, so the info window icon follows the latest
   * favorites list.
   */
  private val favoriteByStationId = LinkedHashMap<String, Boolean>()

  companion object {
    fun newInstance(): BikeStationMapFragment {
      return BikeStationMapFragment()
    }

    // Maps a status to a color resource: no status, or status code 0, gives unknown; otherwise the
    // bike or dock count picks the color. For example, 2 gives low, 4 gives medium and 6 gives
    // high.
    fun statusColor(status: BikeStationStatus?, isLookingForBikes: Boolean): Int {
      return when {
        status == null -> R.color.status_unknown
        isLookingForBikes ->
            when {
              status.status == 0 -> R.color.status_unknown
              status.availableBikes <= 3 -> R.color.status_low
              status.availableBikes <= 5 -> R.color.status_medium
              else -> R.color.status_high
            }
        else ->
            when {
              status.status == 0 -> R.color.status_unknown
              status.availableDocks <= 3 -> R.color.status_low
              status.availableDocks <= 5 -> R.color.status_medium
              else -> R.color.status_high
            }
      }
    }
  }

  /**
   * Sets the action bar title for the chosen mode and tells the view model; the state collector
   * sets the title again when the next Success state arrives.
   */
  private fun onBikeSwitchChanged(button: CompoundButton, isChecked: Boolean) {
    val actionBar = (activity as? AppCompatActivity)?.supportActionBar
    if (isChecked) {
      actionBar?.setTitle(requireContext().getString(R.string.title_bike_lookup, serviceName))
      bikeMapViewModel.enableBikeLookup()
    } else {
      actionBar?.setTitle(requireContext().getString(R.string.title_default, serviceName))
      bikeMapViewModel.disableBikeLookup()
    }
  }

  private fun onRetryClick() {
    bikeMapViewModel.refresh()
  }

  /**
   * Acts only while the map state is Success. Returning false keeps the map's default handling,
   * which opens the info window and centers the marker.
   */
  private fun onMarkerClick(marker: Marker): Boolean {
    val state = bikeMapViewModel.state.value
    if (state is BikeMapViewModel.MapState.Success) {
      // The tag holds the station id that updateMap set when it created the marker.
      val stationId = marker.tag as String
      bikeMapViewModel.selectStation(stationId)
    }
    return false
  }

  private fun cacheStatuses(statuses: List<BikeStationStatus>) {
    statuses.forEach { statusesById[it.id] = it }
  }

  private fun showErrorSnackbar() {
    val context = requireContext()
    Snackbar.make(
            binding.root,
            context.getFormattedString(R.string.error_message, serviceName),
            Snackbar.LENGTH_LONG)
        .show()
  }

  private fun showFavoriteAddedSnackbar() {
    Snackbar.make(binding.root, StringRes.favoriteAdded, Snackbar.LENGTH_SHORT).show()
  }

  private fun showFavoriteRemovedSnackbar() {
    Snackbar.make(binding.root, StringRes.favoriteRemoved, Snackbar.LENGTH_SHORT).show()
  }

  /**
   * Reconciles markers with the latest state. A station without a marker gets a new one, while an
   * existing marker only gets a new icon. In both cases the selected station's info window is
   * opened and the camera animates to it, and every other marker's info window is closed.
   */
  private fun updateMap(
      stations: List<BikeStationInfo>,
      favoriteStations: List<BikeStationInfo>,
      statuses: List<BikeStationStatus>,
      isUserLookingForBikes: Boolean,
      selectedStationId: String?
  ) {
    // A bounds builder exists only while no markers exist yet, so the camera fits all stations on
    // the first filled update and later refreshes leave the user's camera alone.
    val boundsBuilder = if (markers.isEmpty()) LatLngBounds.builder() else null
    cacheStatuses(statuses)
    stations.forEach { station ->
      val status = statuses.firstOrNull { it.id == station.id }
      // Membership relies on BikeStationInfo equality against the favorites list.
      val isFavorite = favoriteStations.contains(station)
      favoriteByStationId[station.id] = isFavorite
      // The label is "--" without a status; otherwise it is the bike count in bike lookup and the
      // dock count in dock lookup.
      val text: String =
          when (status) {
            null -> "--"
            else -> {
              if (isUserLookingForBikes) {
                status.availableBikes.toString()
              } else {
                status.availableDocks.toString()
              }
            }
          }
      // New station: build the marker from its coordinates and description.
      if (markers.containsKey(station.id).not()) {
        val markerOptions: MarkerOptions =
            MarkerOptions()
                .position(LatLng(station.lat.toDouble(), station.lng.toDouble()))
                .title(station.description)
        val createMarkerBitmap =
            createMarkerBitmap(
                status = status, isLookingForBikes = isUserLookingForBikes, isFavorite, text)
        // addMarker can return null; then nothing is cached for this station, and the next update
        // tries to create it again.
        val marker = map.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap)))
        marker?.let {
          marker.tag = station.id
          markers[station.id] = marker
          stationsById[station.id] = station
          if (station.id == selectedStationId) {
            marker.showInfoWindow()
            map.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
          } else {
            marker.hideInfoWindow()
          }
          // Only markers created during the first filled update reach a non-null builder.
          boundsBuilder?.include(marker.position)
        }
      } else {
        // Existing marker: the icon is redrawn because the count, the mode or the favorite flag
        // may have changed.
        val marker = markers.getValue(station.id)
        marker.setIcon(
            BitmapDescriptorFactory.fromBitmap(
                createMarkerBitmap(
                    status = status, isLookingForBikes = isUserLookingForBikes, isFavorite, text)))
        if (station.id == selectedStationId) {
          marker.showInfoWindow()
          map.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
        } else {
          marker.hideInfoWindow()
        }
      }
    }
    // Fits all new markers with 15 dp of padding, converted to pixels.
    boundsBuilder?.let {
      map.moveCamera(
          CameraUpdateFactory.newLatLngBounds(it.build(), requireContext().dpToPx(15f)))
    }
  }

  /**
   * Returns the marker drawable and its scale. Favorites use 1.25, except when there is no status,
   * which uses 1. For example, a favorite in dock mode with 2 free docks gives favorite_low at
   * 1.25.
   */
  private fun getMarkerStyle(
      status: BikeStationStatus?,
      isLookingForBikes: Boolean,
      isFavorite: Boolean
  ): Pair<Int, Float> {
    return when {
      status == null -> {
        if (isFavorite) {
          R.drawable.marker_favorite_unknown to 1f
        } else {
          R.drawable.marker_unknown to 1f
        }
      }
      isFavorite -> {
        when {
          isLookingForBikes ->
              when {
                status.status == 0 -> R.drawable.marker_favorite_unknown to 1.25f
                status.availableBikes <= 3 -> R.drawable.marker_favorite_low to 1.25f
                status.availableBikes <= 5 -> R.drawable.marker_favorite_medium to 1.25f
                else -> R.drawable.marker_favorite_high to 1.25f
              }
          else ->
              when {
                status.status == 0 -> R.drawable.marker_favorite_unknown to 1.25f
                status.availableDocks <= 3 -> R.drawable.marker_favorite_low to 1.25f
                status.availableDocks <= 5 -> R.drawable.marker_favorite_medium to 1.25f
                else -> R.drawable.marker_favorite_high to 1.25f
              }
        }
      }
      isLookingForBikes ->
          when {
            status.status == 0 -> R.drawable.marker_unknown to 1f
            status.availableBikes <= 3 -> R.drawable.marker_low to 1f
            status.availableBikes <= 5 -> R.drawable.marker_medium to 1f
            else -> R.drawable.marker_high to 1f
          }
      else ->
          when {
            status.status == 0 -> R.drawable.marker_unknown to 1f
            status.availableDocks <= 3 -> R.drawable.marker_low to 1f
            status.availableDocks <= 5 -> R.drawable.marker_medium to 1f
            else -> R.drawable.marker_high to 1f
          }
    }
  }

  /**
   * Resolves the style, renders the drawable at that scale into a bitmap and draws the label text
   * centered on it.
   */
  private fun createMarkerBitmap(
      status: BikeStationStatus?,
      isLookingForBikes: Boolean,
      isFavorite: Boolean,
      text: String
  ): Bitmap {
    val style = getMarkerStyle(status, isLookingForBikes, isFavorite)

    val resId = style.first
    val scale = style.second

    val drawable = AppCompatResources.getDrawable(requireContext(), resId)!!
    val bitmap = drawable.toBitmap(scale)
    val context = requireContext()
    bitmap.drawCenteredText(text, context)

    return bitmap
  }

  /**
   * Runs once the async map request completes. It applies the map style, installs the adapters and
   * click listeners, then starts collecting view model output.
   */
  override fun onMapReady(googleMap: GoogleMap) {
    map = googleMap

    // Tablets get a separate raw map style resource.
    if (requireActivity().resources.getBoolean(BoolRes.isTablet)) {
      map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), RawRes.mapStyleTablet))
    } else {
      map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), RawRes.mapStyle))
    }

    map.setInfoWindowAdapter(InfoWindowAdapter())
    map.setOnInfoWindowClickListener(MarkerInfoWindowListener())
    map.setOnMarkerClickListener { marker -> return@setOnMarkerClickListener onMarkerClick(marker) }
    map.uiSettings.isMapToolbarEnabled = false

    // Collection runs only while the view is at least STARTED; it is cancelled on stop and
    // restarted on start, so each restart collects the state again.
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch {
          // Shared activity-level events can ask this map to focus a station or refresh its title.
          bikeViewModel.events.collect { bikeEvent ->
            bikeEvent.showSelectedStationId?.let { stationId ->
              bikeViewModel.clearTitleFlags()
              // Title flags are cleared before the map view model focuses the requested station.
              bikeMapViewModel.focusStation(stationId)
            }

            // Runs only when the map has a Success state; the favorites title flag is reset
            // whether or not a title was set.
            if (bikeEvent.updateMapTitle) {
              val state = bikeMapViewModel.state.value as? BikeMapViewModel.MapState.Success
              state?.let {
                val actionBar = (activity as? AppCompatActivity)?.supportActionBar
                if (state.userLooksForBikes) {
                  actionBar?.setTitle(requireContext().getString(R.string.title_default, serviceName))
                } else {
                  actionBar?.setTitle(requireContext().getString(R.string.title_bike_lookup, serviceName))
                }
              }
              bikeViewModel.resetFavoritesTitle()
            }
          }
        }

        launch {
          // Each flag shows one snackbar and then calls the view model method that follows it.
          bikeMapViewModel.events.collect { bikeMapEvent ->
            if (bikeMapEvent.showFavoriteAdded) {
              showFavoriteAddedSnackbar()
              bikeMapViewModel.dismissRatingPrompt()
            }

            if (bikeMapEvent.showFavoriteRemoved) {
              showFavoriteRemovedSnackbar()
              bikeMapViewModel.clearFavoriteRemovedEvent()
            }
          }
        }

        launch {
          // Each state sets the visibility of the progress bar, switch, map and retry group, so
          // the last emitted state decides the screen.
          bikeMapViewModel.state.collect { state ->
            when (state) {
              BikeMapViewModel.MapState.Error -> {
                binding.cpProgress.hideView()
                binding.bikeSwitch.hideView()
                binding.map.hideView()
                binding.retry.retryGroup.showView()

                // Shown on every Error emission, including the re-collection that follows a
                // restart.
                showErrorSnackbar()
              }
              BikeMapViewModel.MapState.Loading -> {
                binding.cpProgress.showView()
                binding.bikeSwitch.hideView()
                binding.map.showView()
                binding.retry.retryGroup.hideView()
              }
              is BikeMapViewModel.MapState.Success -> {
                binding.cpProgress.hideView()
                binding.bikeSwitch.showView()
                binding.map.showView()
                binding.retry.retryGroup.hideView()
                // All marker work happens here, so markers reflect only Success states.
                updateMap(
                    state.stationsList,
                    state.favoriteStationsList,
                    state.statusList,
                    state.userLooksForBikes,
                    state.displayStationId)

                // The title is set again on every Success, overriding any title set by the switch
                // handler.
                val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
                if (state.userLooksForBikes) {
                  actionBar?.setTitle(
                      requireContext().getFormattedString(R.string.title_default, serviceName))
                } else {
                  actionBar?.setTitle(
                      requireContext().getFormattedString(R.string.title_bike_lookup, serviceName))
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Finds the child map fragment by id and requests the map; onMapReady calls back later, so
   * nothing here may touch map.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val fragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    fragment.getMapAsync(this)

    // Switch and retry listeners only forward to the view model through the private handlers.
    binding.bikeSwitch.setOnCheckedChangeListener { button, isChecked ->
      onBikeSwitchChanged(button, isChecked)
    }
    binding.retry.retryButton.setOnClickListener { onRetryClick() }
  }

  /**
   * Returning null from getInfoWindow keeps the default window frame and fills it with the view
   * from getInfoContents.
   */
  private inner class InfoWindowAdapter : GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
      return null
    }

    override fun getInfoContents(marker: Marker): View {
      // Getting view from the layout file
      val layoutInflater = (context as AppCompatActivity).layoutInflater
      val view = layoutInflater.inflate(R.layout.info_window_bike_station, null)

      val binding = InfoWindowBikeStationBinding.bind(view)

      // Reads the tag set in updateMap; when no status is cached, a placeholder with status 0 and
      // zero counts is built so the counts show "--" and use the unknown color.
      val stationId = marker.tag as String
      val station = stationsById[stationId]
      val status =
          statusesById[stationId]
              ?: BikeStationStatus(
                  id = station!!.id,
                  humanId = station.humanId,
                  status = 0,
                  availableBikes = 0,
                  availableDocks = 0)
      // The span covers only humanId because it is set before the trailing space is appended.
      val titleBuilder = SpannableStringBuilder()

      titleBuilder.append(status.humanId)
      titleBuilder.setSpan(
          ColorSpan(
              requireContext(),
              R.color.span_text,
              R.color.span_background,
          ),
          0,
          titleBuilder.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      titleBuilder.append(" ")
      binding.title.text = titleBuilder

      // Both counts are colored by the same thresholds as the markers, one in bike mode and one in
      // dock mode.
      val availableBikeColor: Int =
          ContextCompat.getColor(requireContext(), statusColor(status, true))
      val availableDocksColor: Int =
          ContextCompat.getColor(requireContext(), statusColor(status, false))

      binding.description.text = station?.description
      binding.bikesText.text =
          if (status.status == 0) "--" else status.availableBikes.toString() // 0 is for unknown
      binding.docksText.text =
          if (status.status == 0) "--" else status.availableDocks.toString() // 0 is for unknown
      binding.bikesText.setTextColor(availableBikeColor)
      binding.docksText.setTextColor(availableDocksColor)

      // A station with no entry is treated as not favorite.
      if (favoriteByStationId[stationId] ?: false) {
        binding.favoriteIcon.setImageResource(FavoriteIconResources.filled)
      } else {
        binding.favoriteIcon.setImageResource(FavoriteIconResources.outlined)
      }
      // Returning the view containing InfoWindow contents
      return view
    }
  }

  /**
   * Toggling goes through the view model; the snackbars and the redrawn marker icon come back
   * through its events and the next state.
   */
  private inner class MarkerInfoWindowListener : GoogleMap.OnInfoWindowClickListener {

    override fun onInfoWindowClick(marker: Marker) {
      // Logs the station id from the tag before toggling.
      Logger.log(marker.tag as String)
      val stationId = marker.tag as String

      bikeMapViewModel.toggleFavorite(stationId)
    }
  }
}
