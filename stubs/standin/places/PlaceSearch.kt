// Stand-in for the Places search screen (BasicPlaceAutocomplete), whose Places service can't be
// reached here. Given the search intent the app started and the text a user types, it answers as
// the search screen does: RESULT_OK with the chosen Place (built with the served SDK's own
// Place.builder) under the SDK's "places/selected_place" extra, which BasicPlaceAutocomplete.
// getPlaceFromIntent reads; no match gives RESULT_CANCELED. Places come from its own small list.
package standin.places

import android.app.Activity
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import java.text.Normalizer

object PlaceSearch {

    private class Entry(val name: String, val address: String, val lat: Double, val lng: Double)

    private val places = listOf(
        Entry("Plaza de España", "Plaza de España, 50004 Zaragoza, España", 41.6508, -0.8810),
        Entry("Las Fuentes", "Las Fuentes, 50002 Zaragoza, España", 41.6479, -0.8622),
        Entry("Estación Delicias", "Av. de Navarra, 80, 50011 Zaragoza, España", 41.6585, -0.9105),
        Entry("Actur", "Actur-Rey Fernando, 50015 Zaragoza, España", 41.6722, -0.8878),
        Entry("Romareda", "Romareda, 50009 Zaragoza, España", 41.6362, -0.9012),
        Entry("Plaza del Pilar", "Plaza del Pilar, 50003 Zaragoza, España", 41.6564, -0.8790),
        Entry("Puerta del Sol", "Puerta del Sol, 28013 Madrid, España", 40.4169, -3.7035),
        Entry("Huesca", "Huesca, España", 42.1401, -0.4089),
    )

    private fun fold(text: String) =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    /** The result the search screen started with [request] hands back once [typed] is chosen. */
    fun answer(request: Intent, typed: String): Pair<Int, Intent?> {
        check(request.component != null) { "not a place search intent" }
        val query = fold(typed.trim())
        val match = places.firstOrNull { query.isNotEmpty() && fold(it.name).contains(query) }
            ?: return Activity.RESULT_CANCELED to null
        val place = Place.builder()
            .setDisplayName(match.name)
            .setFormattedAddress(match.address)
            .setLocation(LatLng(match.lat, match.lng))
            .build()
        return Activity.RESULT_OK to Intent().putExtra("places/selected_place", place)
    }
}
