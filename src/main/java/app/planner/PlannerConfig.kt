package app.planner

import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint

/**
 * Planner settings: search language and country, the point searches are biased to, and the
 * bounds of the area the planner serves.
 */
data class PlannerConfig(
    val language: String,
    val country: String,
    val locationBias: GeoPoint,
    val cfgBounds: Bounds,
) {
    /** Origin and destination must both lie inside this area. */
    fun serviceArea(): Bounds = cfgBounds
}
