/*
 * Implements GeocodingContract around an Android Geocoder, which is built from the given context.
 */
package app.auth

import android.content.Context
import android.location.Geocoder
import app.transit.data.GeocodingContract

/**
 * Geocoding-based address provider
 */
class GeocoderAddressProvider(
    private val context: Context,
) : GeocodingContract {
    /**
     * Built lazily, so no Geocoder is created until first access.
     */
    private val geocoder: Geocoder by lazy {
        Geocoder(context)
    }

    fun flookup(): GeocodedAddress? {
        return null
    }

    interface GeocodedAddress
}
