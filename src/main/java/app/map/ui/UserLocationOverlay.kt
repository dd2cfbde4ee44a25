/*
 * Draws the user's position on a GoogleMap as two concentric circles and two dot markers. All four
 * are rebuilt from scratch for every new GeoPoint. attach stores the map and observes the
 * LiveData, so updates arrive only while the lifecycle owner is active. updatePosition can also be
 * called directly. Each update removes the previous four shapes before adding new ones, so this
 * instance keeps at most one set on the map.
 */
package app.map.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.model.LatLng
import res.DrawableResources

class UserLocationOverlay {

    /**
     * Null until attach runs. While it is null, updatePosition draws nothing and leaves all four
     * shape fields null.
     */
    private var map: GoogleMap? = null
    private var innerCircle: Circle? = null
    private var outerCircle: Circle? = null
    private var innerMarker: Marker? = null
    private var outerMarker: Marker? = null

    fun attach(map: GoogleMap, userLocationLiveData: LiveData<GeoPoint>, lifecycleOwner: LifecycleOwner) {
        this.map = map
        userLocationLiveData.observe(lifecycleOwner) { point ->
            updatePosition(point)
        }
    }

    fun updatePosition(position: GeoPoint) {
        val lng = LatLng(position.lat, position.lng)
        // On the first update no shapes exist yet, so these ?. calls skip the removal.
        innerCircle?.remove()
        outerCircle?.remove()
        innerMarker?.remove()
        outerMarker?.remove()

        // Both circles share the center, stroke width and color and differ only in radius, 400
        // versus 800 meters.
        innerCircle = map?.addCircle(
            CircleOptions()
                .center(lng)
                .radius(Meters.INNER.value)
                .strokeWidth(Meters.STROKE.value.toFloat())
                .strokeColor(map_circles_default)
        )
        outerCircle = map?.addCircle(
            CircleOptions()
                .center(lng)
                .radius(Meters.OUTER.value)
                .strokeWidth(Meters.STROKE.value.toFloat())
                .strokeColor(map_circles_default)
        )
        // The marker sits 0.004 degrees of latitude above the center, with the longitude
        // unchanged. For example, a latitude of 10.0 gives 10.004. The 0.5 anchor centers the icon
        // on that point.
        innerMarker = map?.addMarker(
            MarkerOptions()
                .position(LatLng(lng.latitude + 0.004, lng.longitude))
                .icon(BitmapDescriptorFactory.fromResource(DrawableResources.map_location_inner_dot))
                .anchor(0.5f, 0.5f)
        )

        // The offset here is 0.0076 degrees of latitude, so latitude 10.0 gives 10.0076.
        outerMarker = map?.addMarker(
            MarkerOptions()
                .position(LatLng(lng.latitude + 0.0076, lng.longitude))
                .icon(BitmapDescriptorFactory.fromResource(DrawableResources.map_location_outer_dot))
                .anchor(0.5f, 0.5f)
        )
    }

    /**
     * INNER and OUTER feed CircleOptions.radius. STROKE is converted to Float for strokeWidth.
     */
    private enum class Meters(val value: Double) {
        INNER(400.0),
        OUTER(800.0),
        STROKE(10.0)
    }

    private companion object {
        /**
         * Parsed once for all instances. The eight-digit #AARRGGBB form carries alpha in its first
         * two digits.
         */
        private val map_circles_default = Color.parseColor("#80B6B6B6")
    }
}
