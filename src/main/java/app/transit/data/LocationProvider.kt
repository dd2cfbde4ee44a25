package app.transit.data

import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.flow.Flow

/**
 * The device location: a fresh fix, the last known one, updates, and distances between points.
 */
interface LocationProvider {
    suspend fun currentLocation(): GeoPoint?
    suspend fun lastKnownLocation(): GeoPoint?
    suspend fun distanceBetween(from: GeoPoint, to: GeoPoint): Double
    fun isWithinBounds(geoPoint: GeoPoint, bounds: Bounds): Boolean
    fun locationUpdates(): Flow<GeoPoint>
    fun hasLocationPermission(): Boolean

    /** Remembers the origin and destination of the last route asked for. */
    fun saveRoutePoints(origin: GeoPoint, destination: GeoPoint)
}
