/*
 * Opens the Places Autocomplete screen as soon as it is created. Once a result comes back, it asks
 * the provider fetched from Koin and cast to GeocoderProvider to look up an address, then
 * finishes. The search is limited to cities and asks for name, id, location and address
 * components. OK, error and cancel results all end in lookupAddress, and only the request code,
 * not the result, decides whether the activity closes.
 */
package com.alrofen.transit.shared.lib.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import app.auth.GeocoderProvider
import hb.Logger
import app.transit.data.GeocodingContract
import org.koin.android.ext.android.getKoin

class GeocoderActivity : AppCompatActivity() {

    private val geocoderProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<GeocodingContract>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches pass through this window while the full-screen search runs on top.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        Logger.log("PermissionsActivity created")
        launchAutocomplete()
    }

    private fun launchAutocomplete() {
        // Set the fields to specify which types of place data to return after the
        // user has made a selection.
        val fields = listOf(Place.Field.NAME, Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS)

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN, fields
        )
            .setTypeFilter(TypeFilter.CITIES)
            .build(this);
        // The reply is matched on COMPLETE_GEOCODER_REQUEST_CODE in onActivityResult.
        startActivityForResult(intent, COMPLETE_GEOCODER_REQUEST_CODE)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("Geocoder Activity Destroyed")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code leave the activity open.
        if(requestCode == COMPLETE_GEOCODER_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if(data == null) {
                        (geocoderProvider as GeocoderProvider).lookupAddress()
                    } else {
                        Autocomplete.getPlaceFromIntent(data)
                        (geocoderProvider as GeocoderProvider).lookupAddress()
                    }
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    // data can be null on this path, in which case no status is read.
                    data?.let {
                        val status = Autocomplete.getStatusFromIntent(data)
                        status.V()
                    }

                    (geocoderProvider as GeocoderProvider).lookupAddress()
                }
                Activity.RESULT_CANCELED -> {
                    (geocoderProvider as GeocoderProvider).lookupAddress()
                }
            }

            // Reached for every result code, including ones without a matching branch, which
            // finish without a lookup.
            finish()
        }
    }

    companion object {
        const val COMPLETE_GEOCODER_REQUEST_CODE = 44578
    }
}
