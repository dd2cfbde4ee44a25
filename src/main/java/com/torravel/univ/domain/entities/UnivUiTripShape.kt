package com.torravel.univ.domain.entities

/**
 * One model trip of a route drawn on the map: its stops in order and the points of its shape.
 */
data class UnivUiTripShape(
    val modelTrip: UnivModelTrip,
    val uiStops: List<UnivUiStop>,
    val shapePoints: List<UnivShapePoint>,
    val uiRoute: UnivRoute,
) {
    val stops: List<UnivUiStop> get() = uiStops
    val route: UnivRoute get() = uiRoute
}
