/*
 * Turns a latitude and longitude into a one-line address by asking the platform Geocoder for a
 * single match on the given dispatcher, which is IO by default. It returns Err when no address
 * comes back and Ok with the text otherwise.
 */
package app.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.Err
import result.Ok
import result.Result2
import app.directions.ReverseGeocoder as GeocodingService

class ReverseGeocoder(private val context: Context, private val dispatcher: CoroutineDispatcher = Dispatchers.IO):
    GeocodingService {
    override suspend fun reverseGeocode(
        lat: Double,
        lng: Double
    ): Result2<String, String> = withContext(dispatcher) {
        val direction: String
        val geocoder = Geocoder(context)
        // Any exception from the lookup becomes null, so a failed lookup ends in the same Err as
        // an empty result.
        val address: List<Address>? = try {
            geocoder.getFromLocation(lat, lng, 1)
        } catch (e: Throwable) {
            null
        }
        if (address.isNullOrEmpty()) {
            return@withContext Err("No address found for the location")
        }
        // Fall back to the raw coordinates when the address has no first line
        direction = address[0].getAddressLine(0) ?: "$lat, $lng"
        Ok(direction)
    }
}
