/*
 * Shows a Google Map with weather tile overlays and drives them from MapViewModel state.
 * onViewCreated asks for the map, and onMapReady then wires the controls and starts collecting the
 * view model's events and states. Each MapState.Data picks the layer and time to show, updates the
 * toolbar, slider and play button, and swaps which cached TileOverlay is visible. layerCache is
 * shared between these steps: it holds one overlay per (layer, epochSecond) pair and keeps only
 * the current layer's entries. During playback it preloads the step three hours ahead.
 */
package com.torravel.weathersubmodule.lib.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torravel.weathersubmodule.databinding.FragmentMapsBinding
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import com.torravel.weathersubmodule.domain.entities.MapLayerType.AtmosphericPressureOnMeanSeaLevel
import com.torravel.weathersubmodule.domain.entities.MapLayerType.Cloudiness
import com.torravel.weathersubmodule.domain.entities.MapLayerType.ConvectivePrecipitation
import com.torravel.weathersubmodule.domain.entities.MapLayerType.RelativeHumidity
import com.torravel.weathersubmodule.domain.entities.MapLayerType.SoilTemperatureMinus10cm
import com.torravel.weathersubmodule.domain.entities.MapLayerType.WindSpeedAndDirection
import com.alrofen.transit.shared.lib.ui.ViewBindingFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.slider.Slider
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import logging.Logger
import app.weather.ui.MapEvent
import app.weather.ui.MapState
import app.weather.ui.MapViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import app.weather.WeatherTileSource
import app.report.hide
import app.report.show
import weatherres.R

class WeatherMapFragment: ViewBindingFragment<FragmentMapsBinding>(FragmentMapsBinding::class), OnMapReadyCallback {

    /**
     * A getter rather than a stored value, so every access asks the base class for the current
     * binding.
     */
    private val binding get() = getBinding()

    /**
     * Null until onMapReady runs, so updateLayerState uses safe calls and leaves the zoom limits
     * unchanged before then.
     */
    private var map: GoogleMap? = null
    /**
     * Key is (layer type, epoch second). Every cached overlay belongs to the map it was added to,
     * which is why onMapReady clears this cache.
     */
    private val layerCache: MutableMap<Pair<MapLayerType, Long>, TileOverlay> = mutableMapOf()

    private val httpClient: OkHttpClient by inject(named("weather_tiles_client"))
    private val tileApi: Authenticator by inject()
    private val timeZoneProvider: TimeProvider by inject()
    private val appId: String by inject(named("weather_app_id"))
    private val viewModel: MapViewModel by viewModel()
    /**
     * Resolved on first use. The !! throws if the Koin property is absent.
     */
    private val baseUrl: String by lazy { getKoin().getProperty<String>("weather_base_url")!! }

    /**
     * Applies the per-layer UI for a state. The soil temperature layer hides the time slider and
     * play button; every other listed layer shows them. The zoom range is 7 to 10 for soil
     * temperature and 4 to 10 for the rest. Any layer type not listed in the second when throws.
     */
    private fun updateLayerState(mapLayerType: MapLayerType, epochSecond: Long) {
        when (mapLayerType) {
            SoilTemperatureMinus10cm -> {
                binding.fabPlayer.hide()
                binding.sliderTime.hide()
            }
            else -> {
                binding.sliderTime.show()
                binding.fabPlayer.show()
            }
        }
        // Converts the epoch second into the TimeProvider's zone and formats it in the locale's
        // short date-time style.
        binding.timeText.text = LocalDateTime
            .ofInstant(
                Instant.ofEpochSecond(epochSecond),
                timeZoneProvider.systemZone()
            )
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
        when (mapLayerType) {
            ConvectivePrecipitation -> {
                map?.setMinZoomPreference(4F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_convective_precipitation)
            }

            AtmosphericPressureOnMeanSeaLevel -> {
                map?.setMinZoomPreference(4F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_pressure)
            }

            Cloudiness -> {
                map?.setMinZoomPreference(4F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_cloudiness)
            }

            RelativeHumidity -> {
                map?.setMinZoomPreference(4F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_humidity)
            }

            SoilTemperatureMinus10cm -> {
                map?.setMinZoomPreference(7F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_soil_temperature)
            }

            WindSpeedAndDirection -> {
                map?.setMinZoomPreference(4F)
                map?.setMaxZoomPreference(10F)
                binding.toolbar.title = getString(R.string.layer_wind)
            }

            else -> throw IllegalArgumentException("Unexpected Layer Type $mapLayerType")
        }
    }

    /**
     * The layer button is routed here. The view model's Reset event then comes back through the
     * event collector, which opens the layer menu.
     */
    private fun onRefreshClicked(view: View) {
        viewModel.reset()
    }

    /**
     * Steps the camera up one zoom level and updates the button states using the truncated level.
     * Example: from 9.5 the new level is 10.5, toInt gives 10, so zoom in is disabled and zoom out
     * is enabled.
     */
    private fun onZoomInClicked(map: GoogleMap, view: View) {
        val zoomLevel = map.getCameraPosition().zoom + 1
        map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
        if (zoomLevel.toInt() >= 10) {
            binding.zoomIn.isEnabled = false
        }
        if (zoomLevel.toInt() > 4) {
            binding.zoomOut.isEnabled = true
        }
    }

    /**
     * Mirror of zoom in. Example: from 5.7 the new level is 4.7, toInt gives 4, so zoom out is
     * disabled and zoom in is enabled.
     */
    private fun onZoomOutClicked(map: GoogleMap, view: View) {
        val zoomLevel = map.getCameraPosition().zoom - 1
        map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
        if (zoomLevel.toInt() <= 4) {
            binding.zoomOut.isEnabled = false
        }
        if (zoomLevel.toInt() < 10) {
            binding.zoomIn.isEnabled = true
        }
    }

    /**
     * Slider label, e.g. 6.0 becomes "+6h".
     */
    private fun formatHourLabel(value: Float): String {
        return "+${value.toInt()}h"
    }

    /**
     * Only user drags seek. The state collector sets slider.value itself, and without this check
     * that would feed every state back into seekStep.
     */
    private fun onTimeSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        if (fromUser) {
            viewModel.seekStep(value.toInt())
        }
    }

    private fun onPlayClicked(view: View) {
        viewModel.togglePlayback()
    }

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    /**
     * Each item asks the view model to change layer and returns true to mark the click as handled.
     * The menu is anchored at the end of the layer button.
     */
    private fun showLayerMenu() {
        PopupMenu(requireContext(), binding.layerButton, Gravity.END).apply {
            menu.add(getString(R.string.layer_convective_precipitation))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(ConvectivePrecipitation)
                    true
                }
            menu.add(getString(R.string.layer_wind))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(WindSpeedAndDirection)
                    true
                }
            menu.add(getString(R.string.layer_soil_temperature))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(SoilTemperatureMinus10cm)
                    true
                }
            menu.add(getString(R.string.layer_pressure))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(AtmosphericPressureOnMeanSeaLevel)
                    true
                }
            menu.add(getString(R.string.layer_humidity))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(RelativeHumidity)
                    true
                }
            menu.add(getString(R.string.layer_cloudiness))
                .setOnMenuItemClickListener {
                    viewModel.changeLayer(Cloudiness)
                    true
                }
            show()
        }
    }

    /**
     * Runs once the map is ready. It configures the map, wires the controls and starts the
     * collectors, so nothing here depends on the map being null.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // Overlays cached for an earlier GoogleMap instance are dropped rather than reused on this
        // one.
        layerCache.clear()
        map.getUiSettings().run {
            setZoomControlsEnabled(false)
            setMapToolbarEnabled(false)
            setCompassEnabled(false)
            setRotateGesturesEnabled(false)
        }
        map.setMinZoomPreference(4F)
        map.setMaxZoomPreference(10F)
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    requireArguments().getString("LAT")!!.toDouble(),
                    requireArguments().getString("LNG")!!.toDouble(),
                ),
                7F
            )
        )
        binding.run {
            layerButton.setOnClickListener { onRefreshClicked(it) }
            zoomIn.setOnClickListener { onZoomInClicked(map, it) }
            zoomOut.setOnClickListener { onZoomOutClicked(map, it) }
            sliderTime.setLabelFormatter(::formatHourLabel)
            sliderTime.addOnChangeListener(::onTimeSliderChanged)
            fabPlayer.setOnClickListener { onPlayClicked(it) }
        }

        // repeatOnLifecycle on the view lifecycle cancels both collectors when the view drops
        // below STARTED and restarts them when it returns.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.events.collect {
                        // Events are compared by their content, so only a Reset event opens the
                        // layer menu.
                        if (it?.getContent() == MapEvent.Reset) {
                            showLayerMenu()
                        }
                    }
                }
                launch {
                    viewModel.states.collect { playbackState ->
                        if (playbackState is MapState.Data) {
                            // The UI is updated before the overlays so that the zoom limits and
                            // labels match the new layer.
                            updateLayerState(playbackState.layerType, playbackState.epochSecond)

                            if (playbackState.isPlaying) {
                                binding.fabPlayer.setImageResource(R.drawable.lib_ic_pause_24dp)
                            } else {
                                binding.fabPlayer.setImageResource(R.drawable.lib_ic_play_24dp)
                            }

                            //Reap unused layers
                            layerCache.keys.toList().forEach { cachedStep ->
                                if (playbackState.layerType != cachedStep.first) {
                                    // Removes the overlay from the map as well as from the cache.
                                    // The loop iterates a copied key list so that removal does not
                                    // disturb the iteration.
                                    layerCache[cachedStep]?.remove()
                                    layerCache.remove(cachedStep)
                                }
                            }

                            // Hides every remaining overlay, including a preloaded one, before the
                            // current one is shown.
                            layerCache.forEach { it.value.setVisible(false) }

                            // Reuses the overlay for (layer, epochSecond) if present; otherwise it
                            // adds a new tile overlay for that pair and caches it. fadeIn(false)
                            // makes steps switch without a fade.
                            val cachedLayer = playbackState.run {
                                val key = Pair(layerType, epochSecond)
                                layerCache[key] ?: map
                                    .addTileOverlay(
                                        TileOverlayOptions()
                                            .fadeIn(false)
                                            .tileProvider(
                                                WeatherTileSource(
                                                    httpClient,
                                                    playbackState.layerType,
                                                    playbackState.epochSecond,
                                                    tileApi,
                                                    appId,
                                                    baseUrl
                                                )
                                            )
                                    )!!.also {
                                        layerCache[key] = it
                                    }

                            }

                            // Makes the chosen overlay fully opaque again, because it may have
                            // been made transparent as a preload.
                            cachedLayer.run {
                                setVisible(true)
                                setTransparency(0.0F)
                            }

                            // The slider position follows the state's step value.
                            binding.sliderTime.value = playbackState.step.toFloat()

                            // While playing, preloads the next frame unless step is 24. Example:
                            // epochSecond 1000 gives nextStepEpoch 1000 + 10800 = 11800.
                            if (playbackState.isPlaying && playbackState.step != 24) {
                                val nextStepEpoch = playbackState.epochSecond + 3 * 3600
                                val key: Pair<MapLayerType, Long> = Pair(
                                    playbackState.layerType,
                                    nextStepEpoch
                                )
                                // A cached overlay for the next step is reused; otherwise one is
                                // added and cached.
                                val stepToPreload = layerCache[key] ?: run {
                                    Logger.d("Preloading step ${playbackState.step + 3}")
                                    map.addTileOverlay(
                                        TileOverlayOptions()
                                            .fadeIn(false)
                                            .tileProvider(
                                                WeatherTileSource(
                                                    httpClient,
                                                    playbackState.layerType,
                                                    nextStepEpoch,
                                                    tileApi,
                                                    appId,
                                                    baseUrl
                                                )
                                            )
                                    )!!.also { layerCache[key] = it }
                                }
                                // Clearing the tile cache forces tiles to be fetched again.
                                // Transparency 1.0 keeps the frame invisible until a later state
                                // picks it and sets transparency to 0.
                                stepToPreload.clearTileCache()
                                stepToPreload.setTransparency(1.0F)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The map fragment is looked up in the child fragment manager and cast. Map setup continues
     * asynchronously in onMapReady.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(
            childFragmentManager.findFragmentById(
                R.id.map
            ) as SupportMapFragment
        ) {
            getMapAsync(this@WeatherMapFragment)
        }

        binding.toolbar.run {
            // Back navigation finishes the whole host activity.
            setNavigationOnClickListener { onBackClicked(it) }
        }
    }

    companion object {

        /**
         * Builds the arguments onMapReady expects. Both values are stored as strings and parsed as
         * doubles later, so they must be numeric text.
         */
        fun newArguments(
            lat: String,
            lng: String
        ) = Bundle().apply {
            putString("LAT", lat)
            putString("LNG", lng)
        }
    }
}
