/*
 * Declares a suspending contract for fetching a route between two points, shaped by transit modes,
 * routing options, a language code and an optional departure time.
 */
package app.directions

import app.directions.model.DirectionsOptions
import app.directions.model.Waypoint
import com.torravel.univ.domain.entities.directions.UnivDirectionsResponse
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import result.Result2

/**
 * Resolves journeys between two geographic points.
 */
interface DirectionsRepository {

    /**
     * A null departure time is allowed; the String side of the result carries the failure.
     */
    suspend fun getDirections(
        origin: GeoPoint,
        destination: GeoPoint,
        transitModes: List<Waypoint>,
        routingPreference: DirectionsOptions,
        langIsoCode: String,
        departureTimeUnixTimeSeconds: Long?,
    ): Result2<UnivDirectionsResponse, String>
}
