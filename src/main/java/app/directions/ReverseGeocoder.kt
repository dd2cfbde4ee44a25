package app.directions

import result.Result2

/**
 * Converts a geographic point into a human readable address.
 */
interface ReverseGeocoder {

    /**
     * Gives the address on success, or an error message string.
     */
    suspend fun reverseGeocode(lat: Double, lng: Double): Result2<String, String>
}
