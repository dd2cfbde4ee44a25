/*
 * Constructing this class initializes the Places SDK with the new Places API enabled, skipping the
 * call when Places is already initialized.
 */
package app.location

import android.content.Context
import com.google.android.libraries.places.api.Places
import app.directions.PlacesSetup

class PlacesInitializer(private val context: Context, private val apiKey: String): PlacesSetup {

    init {
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(context, apiKey)
        }
    }
}
