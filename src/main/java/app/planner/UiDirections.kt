package app.planner

import com.torravel.univ.domain.entities.directions.UnivBounds
import com.torravel.univ.domain.entities.directions.UnivDirectionsStep
import com.torravel.univ.domain.entities.directions.UnivLatLngLiteral

/**
 * A route as the planner shows it: the kept steps of its first leg with their totals.
 */
data class UiDirections(
    val origin: LocationName,
    val destination: LocationName,
    val originGeoPoint: UnivLatLngLiteral,
    val destinationGeoPoint: UnivLatLngLiteral,
    val bounds: UnivBounds,
    val distanceMeters: Long,
    val durationSecs: Long,
    val steps: List<UnivDirectionsStep>,
)
