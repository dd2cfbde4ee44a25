/*
 * Immutable screen state combining coordinates as strings, list or map mode, request progress,
 * selected fuel and station, and location permission.
 */
package app.fuel

import com.torravel.submodulegas.domain.entities.FuelType

data class GasStationsState(
    val lat: String,
    val lng: String,
    val modeState: ScreenMode,
    val requestState: RequestState,
    val selectedFuelType: FuelType,
    val selectedStationId: String?,
    val locationPermission: Boolean,
)
