/*
 * Serves device location through the fused location client. It offers a flow of position updates
 * backed by a callback, a one-shot current fix taken from that flow, and the client's cached last
 * fix. It also computes great-circle distances, tests points against bounds given as strings,
 * checks fine location permission and stores route points in shared preferences. The client and
 * the geocoder are created lazily, from the given context, on first use.
 */
package app.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Looper
import androidx.core.content.ContextCompat
import app.transit.data.LocationProvider
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class LocationSource(val context: Context) : LocationProvider {

    private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val geocoder by lazy { Geocoder(context) }

    override suspend fun currentLocation(): GeoPoint? = kotlin.runCatching {
        // Takes only the first update, which cancels the flow and unregisters its callback.
        // Waiting more than 6000 ms, or any thrown error, yields null.
        withTimeout(6000L) { locationUpdates().first() }
    }.getOrNull()

    override suspend fun distanceBetween(from: GeoPoint, to: GeoPoint): Double =
        withContext(Dispatchers.Default) {
            // The coordinates are narrowed to Float before the maths, so they keep only about
            // seven significant digits.
            distance(from.lat.toFloat(), from.lng.toFloat(), to.lat.toFloat(), to.lng.toFloat())
        }

    // Great-circle distance in metres (spherical law of cosines).
    private fun distance(latA: Float, lngA: Float, latB: Float, lngB: Float): Double {
        // Dividing degrees by 57.29578 gives radians. For identical points the sum is
        // cos²lat(cos²lng + sin²lng) + sin²lat = 1, so acos gives 0 and the distance is 0.
        // coerceIn stops rounding drift past ±1 from turning the result into NaN.
        val latARad = (latA / 57.29578f).toDouble()
        val lngARad = (lngA / 57.29578f).toDouble()
        val latBRad = (latB / 57.29578f).toDouble()
        val lngBRad = (lngB / 57.29578f).toDouble()
        return 6366000 * acos(
            (cos(latARad) * cos(lngARad) * cos(latBRad) * cos(lngBRad) +
                    cos(latARad) * sin(lngARad) * cos(latBRad) * sin(lngBRad) +
                    sin(latARad) * sin(latBRad)).coerceIn(-1.0, 1.0)
        )
    }

    override suspend fun lastKnownLocation(): GeoPoint? {
        // Returns the client's cached fix and requests no new one; when nothing is cached, the
        // result is null.
        val result = fusedClient.lastLocation.await()
        return result?.let { GeoPoint(it.latitude, it.longitude, it.accuracy) }
    }

    override fun isWithinBounds(geoPoint: GeoPoint, bounds: Bounds): Boolean {
        // A decimal comma becomes a point, so "52,37" parses as 52.37. Any other non-numeric text
        // throws NumberFormatException.
        fun String.toCoordinate() = replace(",", ".").toDouble()

        // All four edges are inclusive, so a point exactly on a corner counts as inside.
        return geoPoint.lat <= bounds.neLat.toCoordinate() &&
                geoPoint.lat >= bounds.swLat.toCoordinate() &&
                geoPoint.lng <= bounds.neLng.toCoordinate() &&
                geoPoint.lng >= bounds.swLng.toCoordinate()
    }

    override fun locationUpdates(): Flow<GeoPoint> = callbackFlow {
        val request = LocationRequest.create().apply {
            setPriority(102)
            setInterval(5000L)
            // A tenth of the value given to setInterval, here 500.
            setFastestInterval(5000L / 10)
        }
        // Each collector registers its own callback, which is delivered on the main looper.
        // awaitClose holds the producer open until that collector stops, then removes the
        // callback.
        val callback = LocationUpdateCallback(this)
        fusedClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
        awaitClose { fusedClient.removeLocationUpdates(callback) }
    }

    override fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            .let { it == PackageManager.PERMISSION_GRANTED }

    override fun saveRoutePoints(origin: GeoPoint, destination: GeoPoint) {
        // Each point is stored as "lat,lng" text under a fixed key, so a later save overwrites the
        // earlier one. apply writes the values asynchronously.
        context.getSharedPreferences("ROUTE_POINTS", Context.MODE_PRIVATE).edit()
            .putString("origin", "${origin.lat},${origin.lng}")
            .putString("destination", "${destination.lat},${destination.lng}")
            .apply()
    }

    private class LocationUpdateCallback(
        private val producer: ProducerScope<GeoPoint>
    ) : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // A result with no last location is skipped. If trySend fails, for example after the
            // channel has closed, the failure is ignored.
            locationResult.lastLocation?.let {
                producer.trySend(
                    GeoPoint(it.latitude, it.longitude, it.accuracy)
                )
            }
        }
    }
}
