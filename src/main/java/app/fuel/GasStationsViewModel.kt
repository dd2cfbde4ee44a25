/*
 * Holds the screen state for fuel stations in one region, filtered by the chosen fuel type. On
 * creation, on retry and on a fuel change, refreshStations sets Loading, checks or requests the
 * location permission, and then loads the stations. With no permission or no location it sorts
 * them by price. With a location it sorts them by distance. Both paths write Success or Idle into
 * _state. Other UI actions only copy fields of the state. Navigation requests go out through a
 * separate flow of Event wrappers. refreshJob tracks the refresh started at creation or by a fuel
 * change, so a new fuel choice can cancel it first.
 */
package app.fuel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.gasstation.ui.toStationOffer
import app.gasstation.ui.UiGasStation
import logging.Logger
import app.transit.data.LocationProvider
import app.transit.data.PermissionsProvider
import com.torravel.gasentities.domain.entities.RegionGasStationsResponse
import com.torravel.submodulegas.domain.entities.FuelType
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import gas.api.FuelTypeStore
import gas.api.GasStationsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mvi.Event
import result.Err
import result.Ok

class GasStationsViewModel(
    private val regionId: String,
    private val gasStationsProvider: GasStationsApi,
    private val gasSettingsProvider: FuelTypeStore,
    private val permissionsProvider: PermissionsProvider,
    private val locationProvider: LocationProvider,
    private val lat: String,
    private val lng: String,
) : ViewModel() {

    /**
     * Starts in map mode with Loading, the stored fuel type, no selected station and permission
     * false. The init block's refresh later replaces requestState.
     */
    private val _state = MutableStateFlow(
        GasStationsState(
            lat,
            lng,
            ScreenMode.MapScreen,
            RequestState.Loading,
            gasSettingsProvider.getFuelType(),
            null,
            false,
        )
    )
    val state: StateFlow<GasStationsState> = _state

    /**
     * Keeps only the latest navigation request, so a new request replaces any earlier value still
     * held here.
     */
    private val navigationEvents = MutableStateFlow<Event<NavigationEvent>?>(null)
    val adsEvents: StateFlow<Event<NavigationEvent>?> = navigationEvents

    /**
     * Lets selectFuelType cancel a refresh still running for the previous fuel type, so an older
     * result cannot overwrite the newer one.
     */
    private var refreshJob: Job? = null

    init {
        refreshJob = viewModelScope.launch {
            refreshStations(state.value.selectedFuelType)
        }
    }

    /**
     * The when is used as an expression with no else, so a new FuelType value will not compile
     * until it is given a tag here.
     */
    private fun logFuelSelection(selectedFuelType: FuelType) {
        val tagValue = when (selectedFuelType) {
            FuelType.BioDiesel -> "BIO_DIESEL"
            FuelType.BioEthanol -> "BIO_ETHANOL"
            FuelType.CompressedNaturalGas -> "COMPRESSED_NATURAL_GAS"
            FuelType.DieselA -> "DIESEL_A"
            FuelType.DieselB -> "DIESEL_B"
            FuelType.DieselPremium -> "DIESEL_PREMIUM"
            FuelType.LiquidNaturalGas -> "LIQUID_NATURAL_GAS"
            FuelType.LiquidPetrolGasses -> "LIQUID_PETROL_GASSES"
            FuelType.Unleaded95 -> "UNLEADED95"
            FuelType.Unleaded98 -> "UNLEADED98"
        }
        Analytics.logTagged("GAS_FUEL", tagValue)
    }

    /**
     * Runs on the Default dispatcher. It converts each station with the response percentiles,
     * keeps only stations that offer the chosen fuel, sets distanceMeters from the given location
     * and sorts by distance. For example, stations 800.7 m and 120.2 m away come out as 120 then
     * 800, because toLong truncates the distances.
     */
    private suspend fun buildNearestStations(
        response: RegionGasStationsResponse,
        location: GeoPoint,
        selectedFuelType: FuelType
    ) = withContext(Dispatchers.Default) {
        val stations = response.gasStations
            .map { it.toStationOffer(response.offerPercentiles) }
            .filter { station -> station.offer.any { it.productType.fuelType == selectedFuelType } }

        stations
            .map { station ->
                station.copy(
                    distanceMeters = locationProvider.distanceBetween(
                        GeoPoint(location.lat, location.lng),
                        GeoPoint(station.latitude, station.longitude),
                    ).toLong()
                )
            }
            .sortedWith(DistanceComparator())
    }

    /**
     * Uses the same conversion and fuel filter as buildNearestStations but sets no distances. The
     * order comes from each station's cheapest price for the selected fuel.
     */
    private suspend fun buildRegionStations(
        response: RegionGasStationsResponse,
        selectedFuelType: FuelType
    ) = withContext(Dispatchers.Default) {
        response.gasStations
            .map { it.toStationOffer(response.offerPercentiles) }
            .filter { station -> station.offer.any { it.productType.fuelType == selectedFuelType } }
            .sortedWith(FuelPriceComparator(selectedFuelType))
    }

    /**
     * Still fetches the whole region and only reorders it by distance. Both branches store
     * selectedFuelType, so the state names the requested fuel even when the fetch fails. A failure
     * leaves Idle rather than an empty Success.
     */
    private suspend fun loadNearestStations(location: GeoPoint, selectedFuelType: FuelType) {
        when (val fuelStations = gasStationsProvider.fetchRegionStations(regionId)) {
            is Ok -> {
                val stations = buildNearestStations(fuelStations.value, location, selectedFuelType)
                _state.value = _state.value.copy(
                    requestState = RequestState.Success(stations),
                    selectedFuelType = selectedFuelType
                )
            }

            is Err -> {
                _state.value = _state.value.copy(
                    requestState = RequestState.Idle,
                    selectedFuelType = selectedFuelType
                )
                Logger.error("Error getNearestGasStations: ${fuelStations.error}")
            }
        }
    }

    /**
     * Mirrors loadNearestStations except for the price ordering, including the Idle state and the
     * error log on failure.
     */
    private suspend fun loadRegionStations(selectedFuelType: FuelType) {
        when (val fuelStations = gasStationsProvider.fetchRegionStations(regionId)) {
            is Ok -> {
                val stations = buildRegionStations(fuelStations.value, selectedFuelType)
                _state.value = _state.value.copy(
                    requestState = RequestState.Success(stations),
                    selectedFuelType = selectedFuelType
                )
            }

            is Err -> {
                _state.value = _state.value.copy(
                    requestState = RequestState.Idle,
                    selectedFuelType = selectedFuelType
                )
                Logger.error("Error getRegionGasStations: ${fuelStations.error}")
            }
        }
    }

    /**
     * The steps run in order: log the tag, show Loading, settle the permission, then pick the
     * path. locationPermission is written before loading, so the UI knows which mode applies while
     * stations are still loading.
     */
    private suspend fun refreshStations(selectedFuelType: FuelType) {
        logFuelSelection(selectedFuelType)
        _state.value = _state.value.copy(
            requestState = RequestState.Loading,
        )

        // Ask for the location permission; the outcome is checked again below
        if (!permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)) {
            permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.LocationPermission)
        }

        // Read again after the request, because the user may refuse it.
        val permissionsGranted =
            permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)

        if (!permissionsGranted) {
            Logger.debug("showing region")
            _state.value = _state.value.copy(
                locationPermission = false,
            )
            loadRegionStations(selectedFuelType)
        } else {

            _state.value = _state.value.copy(
                locationPermission = true,
            )
            // The timing only feeds the debug log below and does not affect which path is chosen.
            val start = System.currentTimeMillis()
            // Uses the cached last known location first and queries the current location only when
            // that is null. If both are null, the region path is used.
            val location = locationProvider.lastKnownLocation()
                ?: locationProvider.currentLocation()
            val end = System.currentTimeMillis()
            val elapsed = end - start
            Logger.debug("Location: $location elapsed: $elapsed")

            if (location == null) {
                Logger.debug("showing region")
                loadRegionStations(selectedFuelType)
            } else {
                Logger.debug("showing nearest")
                loadNearestStations(location, selectedFuelType)
            }
        }
    }

    /**
     * Flips the mode between list and map and leaves the selected station as it is.
     */
    fun toggleSortOrder() {
        val modeState = _state.value.modeState
        _state.value = _state.value.copy(
            modeState = when (modeState) {
                ScreenMode.ListScreen -> ScreenMode.MapScreen
                ScreenMode.MapScreen -> ScreenMode.ListScreen
            },
        )
    }

    /**
     * Tapping the selected station again clears the selection. Tapping any other station replaces
     * it.
     */
    fun toggleStationSelection(uiGasStation: UiGasStation) {
        val selectedStationId = _state.value.selectedStationId
        if (uiGasStation.stationId == selectedStationId) {
            _state.value = _state.value.copy(
                selectedStationId = null,
            )
        } else {
            _state.value = _state.value.copy(
                selectedStationId = uiGasStation.stationId,
            )
        }
    }

    /**
     * Emits a one-off request to open the price screen for this station id.
     */
    fun showStationDetails(uiGasStation: UiGasStation) {
        navigationEvents.value = Event(NavigationEvent.OpenStationPrices(uiGasStation.stationId))
    }

    /**
     * Selecting by id always switches to the map, while selectStation switches to the list.
     */
    fun setSelectedStationId(gasStationId: String) {
        _state.value = _state.value.copy(
            modeState = ScreenMode.MapScreen,
            selectedStationId = gasStationId,
        )
    }

    /**
     * Sends only the station's coordinates as the navigation target.
     */
    fun navigateToStation(gasStation: UiGasStation) {
        navigationEvents.value = Event(
            NavigationEvent.NavigateTo(
                GeoPoint(
                    gasStation.latitude,
                    gasStation.longitude,
                )
            )
        )
    }

    /**
     * Reloads with the fuel type currently in the state.
     */
    fun retry() {
        viewModelScope.launch {
            refreshStations(state.value.selectedFuelType)
        }
    }

    fun selectStation(uiGasStation: UiGasStation) {
        _state.value = _state.value.copy(
            modeState = ScreenMode.ListScreen,
            selectedStationId = uiGasStation.stationId,
        )
    }

    /**
     * Choosing the fuel already shown does nothing: no save, no cancel and no reload. Otherwise
     * the choice is saved before the reload, so a new instance starts with it.
     */
    fun selectFuelType(chosenFuelType: FuelType) {
        if (state.value.selectedFuelType == chosenFuelType) return

        gasSettingsProvider.setFuelType(chosenFuelType)
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            refreshStations(chosenFuelType)
        }
    }

    /**
     * compareValues puts null before any value. For example, cheapest prices of 1.60, none and
     * 1.45 sort as none, 1.45, 1.60.
     */
    private class FuelPriceComparator(private val fuelType: FuelType) :
        Comparator<UiGasStation> {
        override fun compare(a: UiGasStation, b: UiGasStation): Int {
            val left = a.findCheapestOffer(fuelType)?.price
            val right = b.findCheapestOffer(fuelType)?.price
            return compareValues(left, right)
        }
    }

    /**
     * Sorts by ascending distance. sortedWith is stable, so stations at equal distances keep their
     * order from the response.
     */
    private class DistanceComparator : Comparator<UiGasStation> {
        override fun compare(a: UiGasStation, b: UiGasStation): Int {
            return compareValues(a.distanceMeters, b.distanceMeters)
        }
    }
}
