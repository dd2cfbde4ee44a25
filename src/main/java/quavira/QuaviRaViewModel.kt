/*
 * Drives a trip-planning screen: origin, destination, loading and error flags and the computed
 * directions live in one state flow, while one-off UI events go out through a second flow. At
 * creation the origin may be filled from the device location. The setters, the my-location action
 * and the swap each update the state, and once both points are present they start a route search.
 * The search checks both points against the configured service area, asks the repository for a
 * transit route, and turns the first route's first leg into UiDirections through parseRoute. Each
 * new search cancels the job of the previous one.
 */
package quavira

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.directions.DirectionsRepository
import app.directions.LanguageProvider
import app.directions.ReverseGeocoder
import app.directions.model.DirectionsOptions
import app.planner.LocationName
import app.planner.PlannerConfig
import app.planner.UiDirections
import app.transit.data.LocationProvider
import app.transit.data.PermissionsProvider
import com.torravel.univ.domain.entities.directions.UnivDirectionsRoute
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mvi.Event
import result.Err
import result.Ok
import result.Result2

public class QuaviRaViewModel(
    private val quaviRaProvider: DirectionsRepository,
    private val permissionsProvider: PermissionsProvider,
    private val geocoderProvider: ReverseGeocoder,
    private val locationProvider: LocationProvider,
    private val langProvider: LanguageProvider,
    private val configuration: PlannerConfig
) : ViewModel() {
    /**
     * Starts with isLoading true so the screen shows progress until init settles the origin; each
     * path through init that runs to its end sets it back to false.
     */
    private val mutableState = MutableStateFlow(value = QuaviRaState(isLoading = true))
    public val state: StateFlow<QuaviRaState> = mutableState.asStateFlow()

    /**
     * Holds only the latest event and starts as null, so a new event replaces the previous one
     * instead of queuing behind it.
     */
    private val mutableEvents = MutableStateFlow<Event<UiEvent>?>(value = null)
    public val events: StateFlow<Event<UiEvent>?> = mutableEvents.asStateFlow()

    /**
     * Kept so that searchRoutes can cancel a search still in flight before launching the next one.
     */
    private var searchJob: Job? = null

    /**
     * Every update in this class writes a point together with its name (or clears both), which is
     * what lets callers of searchRoutes use requireNotNull on the names.
     */
    public data class QuaviRaState(
        val originGeoPoint: GeoPoint? = null,
        val originName: LocationName? = null,
        val destinationGeoPoint: GeoPoint? = null,
        val destinationName: LocationName? = null,
        val isLoading: Boolean = false,
        val isError: Boolean = false,
        val uiDirections: UiDirections? = null,
        val showMyLocation: Boolean = false,
    )

    /**
     * One-off signals for the screen, delivered through events rather than kept in the state.
     */
    public sealed class UiEvent {
        public data object OutOfServiceArea : UiEvent()
        public data object UnableToDetermineYourCurrentLocation : UiEvent() {
            override fun toString(): String = "UnableToDetermineYourCurrentLocation"
        }

        public data object LocationPermissionIsRequired : UiEvent()
        public data class CenterMap(
            val bounds: GeoPoint
        ) : UiEvent() {
            override fun toString(): String = "CenterMap(bounds=$bounds)"
        }

        public data object DestinationPrompt : UiEvent()
        public data object OriginPrompt : UiEvent()

        public data object NoRoutesAvailable : UiEvent()
    }

    init {
        // Only checks the permission and never asks for it; asking happens in
        // setOriginToMyLocation.
        val hasPermission = permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)

        if (hasPermission) {
            mutableState.update {
                it.copy(showMyLocation = true)
            }
            viewModelScope.launch {
                val geoPoint = locationProvider.currentLocation()
                // A missing location counts as outside the service area, so both failures share
                // the branch below.
                val isInServiceArea = geoPoint?.let { locationProvider.isWithinBounds(it, configuration.serviceArea()) } ?: false

                if (geoPoint == null || !isInServiceArea) {
                    mutableState.update {
                        it.copy(isLoading = false)
                    }
                    return@launch
                }

                // The map is centred before reverse geocoding, so it moves even if the geocoder
                // fails.
                mutableEvents.update {
                    Event(UiEvent.CenterMap(geoPoint))
                }

                val reverseGeocoderResult = geocoderProvider.reverseGeocode(geoPoint.lat, geoPoint.lng)
                // Either result sets the origin point; on Err the name falls back to
                // UnnamedLocation so the point can still be searched from.
                if (reverseGeocoderResult is Ok) {
                    val address = reverseGeocoderResult.value
                    mutableState.update {
                        it.copy(
                            originGeoPoint = geoPoint,
                            originName = LocationName.NamedLocation(address),
                            isLoading = false
                        )
                    }
                }
                if (reverseGeocoderResult is Err) {
                    mutableState.update {
                        it.copy(
                            originGeoPoint = geoPoint,
                            originName = LocationName.UnnamedLocation,
                            isLoading = false
                        )
                    }
                }
            }
        } else {
            mutableState.update {
                it.copy(isLoading = false)
            }
        }
        // Logged once per creation, whatever the permission, and without waiting for the location
        // coroutine.
        Analytics.log("mp_section_start")
    }

    private fun searchRoutes(
        origin: GeoPoint,
        originName: LocationName,
        destination: GeoPoint,
        destinationName: LocationName
    ) {
        // Cancelling first keeps an older, slower search from overwriting the state after a newer
        // one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            Analytics.log("mp_search")
            // Origin is checked first; the && skips the destination check when the origin is
            // already outside.
            val isOriginInServiceArea = locationProvider.isWithinBounds(origin, configuration.serviceArea())
            val isDestinationInServiceArea =
                isOriginInServiceArea && locationProvider.isWithinBounds(destination, configuration.serviceArea())

            // Either point outside the area wipes both endpoints and any directions and marks the
            // state as an error.
            if (!isOriginInServiceArea || !isDestinationInServiceArea) {
                Analytics.log("mp_out_of_bounds")
                mutableEvents.update {
                    Event(UiEvent.OutOfServiceArea)
                }

                mutableState.update {
                    it.copy(
                        originGeoPoint = null,
                        originName = null,
                        destinationGeoPoint = null,
                        destinationName = null,
                        isLoading = false,
                        isError = true,
                        uiDirections = null
                    )
                }

                // After the wipe the origin is re-seeded from the device, but only when permission
                // is already granted and the location is inside the area; no search follows
                // because the destination stays cleared.
                val hasPermission = permissionsProvider.isGranted(PermissionsProvider.PermissionKind.LocationPermission)
                if (!hasPermission) {
                    return@launch
                }

                val myLocation = locationProvider.currentLocation()
                val isInServiceArea = myLocation?.let { locationProvider.isWithinBounds(it, configuration.serviceArea()) } ?: false

                if (myLocation == null || !isInServiceArea) {
                    return@launch
                }

                mutableEvents.update {
                    Event(UiEvent.CenterMap(myLocation))
                }

                val reverseGeocoderResult =
                    geocoderProvider.reverseGeocode(myLocation.lat, myLocation.lng)
                if (reverseGeocoderResult is Ok) {
                    val address = reverseGeocoderResult.value
                    mutableState.update {
                        it.copy(
                            originGeoPoint = myLocation,
                            originName = LocationName.NamedLocation(address),
                            isLoading = false
                        )
                    }
                }
                if (reverseGeocoderResult is Err) {
                    mutableState.update {
                        it.copy(
                            originGeoPoint = myLocation,
                            originName = LocationName.UnnamedLocation,
                            isLoading = false
                        )
                    }
                }

                return@launch
            }

            // Reached only when both points passed the service-area check.
            locationProvider.saveRoutePoints(origin, destination)

            // No transit modes are passed, the preference is transit, and no departure time is
            // given.
            val directionsResult = quaviRaProvider.getDirections(
                origin = origin,
                destination = destination,
                transitModes = emptyList(),
                routingPreference = DirectionsOptions.TravelMode.TRANSIT,
                langIsoCode = langProvider.getLanguageCode(),
                departureTimeUnixTimeSeconds = null
            )

            // Only the first route is used; an empty route list becomes an Err, and a repository
            // Err is passed through unchanged.
            val result = when (directionsResult) {
                is Ok -> {
                    val route = directionsResult.value.routes.firstOrNull()
                    if (route != null) {
                        parseRoute(originName, destinationName, route)
                    } else {
                        Err("No routes available")
                    }
                }

                is Err -> directionsResult
            }

            // A success also clears isError left over from an earlier failed search.
            if (result is Ok) {
                val uiDirections = result.value
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        isError = false,
                        uiDirections = uiDirections
                    )
                }
                Analytics.log("mp_success")
            }
            // Every Err, whether from the repository, an empty route list or parseRoute, produces
            // the same NoRoutesAvailable event.
            if (result is Err) {
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        isError = true,
                        uiDirections = null
                    )
                }
                mutableEvents.update {
                    Event(UiEvent.NoRoutesAvailable)
                }
                Analytics.log("mp_error")
            }
        }
    }

    /**
     * Only the first leg is read. Returns Err when there are no legs, no steps are kept, or a step
     * has an unsupported travel mode.
     */
    private fun parseRoute(
        originName: LocationName,
        destinationName: LocationName,
        univDirectionsRoute: UnivDirectionsRoute
    ): Result2<UiDirections, String> {
        // Bounds are taken from the whole route, not from the kept steps.
        val bounds = univDirectionsRoute.bounds

        // With no legs the block yields null and the method returns the final Err; a leg with
        // exactly one step keeps that step unfiltered, whatever its mode or distance.
        val info: UiDirections? = univDirectionsRoute.legs.takeIf { it.isNotEmpty() }?.let { legs ->
            // Only walking steps longer than 200 are kept alongside the transit steps
            val filteredSteps = legs[0].steps
                .takeIf { legs[0].steps.size == 1 }
                ?: legs[0].steps.filterNot { step ->
                    when (step.travelMode) {
                        "WALKING" -> {
                            // A walking step with no distance counts as not significant and is
                            // dropped; exactly 200 is dropped as well because the test is strict.
                            val hasSignificantDistance = step.distance?.value?.let { distance ->
                                distance > 200L
                            } ?: false

                            !hasSignificantDistance
                        }

                        "TRANSIT" -> {
                            // Transit steps are never dropped.
                            false
                        }

                        else -> {
                            // filterNot is inline, so this return leaves parseRoute itself and
                            // discards the whole route on the first unsupported mode.
                            return@parseRoute Err(
                                error = "Not a valid transit mode",
                            )
                        }
                    }
                }

            // Each step's duration is rounded up to whole minutes
            val totalDuration = filteredSteps.fold(0L) { acc, step ->
                acc + if (step.duration.value % 60 == 0L) {
                    // Example: 120 s stays 120, while 125 s gives 125 / 60 = 2, plus 1 is 3, times
                    // 60 is 180; the total is the sum of these rounded values.
                    step.duration.value
                } else {
                    (step.duration.value / 60 + 1) * 60
                }
            }

            // Steps without a distance add 0 to the total.
            val totalDistance = filteredSteps.fold(0L) { acc, step ->
                acc + (step.distance?.value ?: 0L)
            }

            // The list can be empty when the leg has no steps or when every step was a short walk;
            // both folds would then be 0, so this is rejected explicitly.
            if (filteredSteps.isEmpty()) {
                return@parseRoute Err(error = "No steps available")
            }

            // The start and end points come from the first and last kept steps, so a dropped
            // opening walk moves originGeoPoint to where the first kept step begins.
            UiDirections(
                origin = originName,
                destination = destinationName,
                originGeoPoint = filteredSteps.first().startLocation,
                destinationGeoPoint = filteredSteps.last().endLocation,
                bounds = bounds,
                distanceMeters = totalDistance,
                durationSecs = totalDuration,
                steps = filteredSteps
            )
        }

        // Null here comes only from a route without legs.
        return info?.let {
            Ok(it)
        } ?: Err("Can't extract uiDirections")
    }

    /**
     * Assigning value directly has the same effect as update here: the previous event is replaced.
     */
    public fun showDestinationPrompt() {
        mutableEvents.value = Event(UiEvent.DestinationPrompt)
        Analytics.log("mp_destination")
    }

    /**
     * Saves the picked destination and searches right away when an origin is already known.
     */
    public fun setDestination(destinationGeoPoint: GeoPoint, destinationName: String) {
        mutableState.update {
            it.copy(
                destinationGeoPoint = destinationGeoPoint,
                destinationName = LocationName.NamedLocation(destinationName)
            )
        }
        Analytics.log("mp_destination_success")
        // A snapshot read after the update, so the null checks and the search arguments come from
        // the same state.
        val state = mutableState.value
        // Without an origin nothing is searched; the destination waits until setOrigin,
        // setOriginToMyLocation or the swap supplies one.
        if (state.originGeoPoint != null && state.destinationGeoPoint != null) {
            mutableState.update {
                it.copy(isLoading = true)
            }
            // The names cannot be null here because each point in the state is written together
            // with its name.
            searchRoutes(
                origin = state.originGeoPoint,
                originName = requireNotNull(state.originName),
                destination = state.destinationGeoPoint,
                destinationName = requireNotNull(state.destinationName),
            )
        }
    }

    /**
     * Same pattern as showDestinationPrompt, for the origin field.
     */
    public fun showOriginPrompt() {
        mutableEvents.value = Event(UiEvent.OriginPrompt)
        Analytics.log("mp_origin")
    }

    /**
     * Mirror of setDestination, except that old directions are cleared before the new search.
     */
    public fun setOrigin(originGeoPoint: GeoPoint, originName: String) {
        mutableState.update {
            it.copy(
                originGeoPoint = originGeoPoint,
                originName = LocationName.NamedLocation(originName)
            )
        }
        Analytics.log("mp_origin_success")
        val state = mutableState.value
        if (state.originGeoPoint != null && state.destinationGeoPoint != null) {
            mutableState.update {
                it.copy(isLoading = true, uiDirections = null)
            }
            searchRoutes(
                origin = state.originGeoPoint,
                originName = requireNotNull(state.originName),
                destination = state.destinationGeoPoint,
                destinationName = requireNotNull(state.destinationName),
            )
        }
    }

    /**
     * Asks for the permission and then fills the origin from the device location, searching if a
     * destination is set.
     */
    public fun setOriginToMyLocation() {
        viewModelScope.launch {
            Analytics.log("mp_my_location")
            val permissionState =
                permissionsProvider.requestPermission(PermissionsProvider.PermissionKind.LocationPermission)

            // Any result other than Granted ends here with LocationPermissionIsRequired.
            if (permissionState != PermissionsProvider.PermissionState.Granted) {
                mutableEvents.update {
                    Event(UiEvent.LocationPermissionIsRequired)
                }
                return@launch
            }

            mutableState.update {
                it.copy(isLoading = true)
            }

            // Unlike init, the location is not checked against the service area here; an outside
            // point becomes the origin, and a following search reports OutOfServiceArea.
            val geoPoint = locationProvider.currentLocation()
            // A null location ends the action with UnableToDetermineYourCurrentLocation and turns
            // loading off.
            if (geoPoint == null) {
                mutableEvents.update {
                    Event(UiEvent.UnableToDetermineYourCurrentLocation)
                }

                mutableState.update {
                    it.copy(isLoading = false)
                }

                return@launch
            }

            mutableEvents.update {
                Event(UiEvent.CenterMap(geoPoint))
            }

            val reverseGeocoderResult =
                geocoderProvider.reverseGeocode(geoPoint.lat, geoPoint.lng)
            // As in init, a failed reverse geocode still keeps the point, using UnnamedLocation.
            if (reverseGeocoderResult is Ok) {
                val address = reverseGeocoderResult.value
                mutableState.update {
                    it.copy(
                        originGeoPoint = geoPoint,
                        originName = LocationName.NamedLocation(address),
                        isLoading = false
                    )
                }
            }
            if (reverseGeocoderResult is Err) {
                mutableState.update {
                    it.copy(
                        originGeoPoint = geoPoint,
                        originName = LocationName.UnnamedLocation,
                        isLoading = false
                    )
                }
            }

            // Read again after the geocoding updates so the search uses the new origin.
            val state = mutableState.value
            if (state.originGeoPoint != null && state.destinationGeoPoint != null) {
                mutableState.update {
                    it.copy(isLoading = true, uiDirections = null)
                }
                searchRoutes(
                    origin = state.originGeoPoint,
                    originName = requireNotNull(state.originName),
                    destination = state.destinationGeoPoint,
                    destinationName = requireNotNull(state.destinationName),
                )
            }
        }
    }

    /**
     * Swaps points and names as pairs; when one side is empty the other side becomes empty after
     * the swap.
     */
    public fun swapOriginAndDestination() {
        mutableState.update {
            it.copy(
                originGeoPoint = it.destinationGeoPoint,
                originName = it.destinationName,

                destinationGeoPoint = it.originGeoPoint,
                destinationName = it.originName,
            )
        }

        Analytics.log("mp_swap")
        val state = mutableState.value
        // A search starts only when both sides were already set before the swap.
        if (state.originGeoPoint != null && state.destinationGeoPoint != null) {
            mutableState.update {
                it.copy(isLoading = true, uiDirections = null)
            }
            searchRoutes(
                origin = state.originGeoPoint,
                originName = requireNotNull(state.originName),
                destination = state.destinationGeoPoint,
                destinationName = requireNotNull(state.destinationName),
            )
        }
    }
}
