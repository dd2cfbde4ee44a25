package app.map.ui

import com.google.android.gms.maps.GoogleMap as c_2
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle as f_2
import com.google.android.gms.maps.model.CircleOptions as g_2
import com.google.android.gms.maps.model.Marker as l_2
import com.google.android.gms.maps.model.MarkerOptions as m_2
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.android.gms.maps.model.LatLng
import res.DrawableResources

class UserLocationOverlay {

    private var map: c_2? = null
    private var innerCircle: f_2? = null
    private var outerCircle: f_2? = null
    private var innerMarker: l_2? = null
    private var outerMarker: l_2? = null

    fun attach(map: c_2, userLocationLiveData: LiveData<GeoPoint>, lifecycleOwner: LifecycleOwner) {
        this.map = map
        // Each emitted point redraws the overlay, and observation ends when the owner's lifecycle
        // is destroyed.
        userLocationLiveData.observe(lifecycleOwner) { point ->
            updatePosition(point)
        }
    }

    fun updatePosition(position: GeoPoint) {
        val lng = LatLng(position.lat, position.lng)
        // Earlier circles and markers are removed first, so each update leaves a single set on the
        // map.
        innerCircle?.remove()
        outerCircle?.remove()
        innerMarker?.remove()
        outerMarker?.remove()

        // Before attach, map is null, so an update only drops old shapes and stores null for the
        // new ones.
        innerCircle = map?.addCircle(
            g_2()
                .center(lng)
                .radius(Meters.INNER.value)
                .strokeWidth(Meters.STROKE.value.toFloat())
                .strokeColor(map_circles_default)
        )
        outerCircle = map?.addCircle(
            g_2()
                .center(lng)
                .radius(Meters.OUTER.value)
                .strokeWidth(Meters.STROKE.value.toFloat())
                .strokeColor(map_circles_default)
        )
        innerMarker = map?.addMarker(
            m_2()
                .position(LatLng(lng.latitude + 0.004, lng.longitude))
                .icon(BitmapDescriptorFactory.fromResource(DrawableResources.map_location_inner_dot))
                .anchor(0.5f, 0.5f)
        )

        outerMarker = map?.addMarker(
            m_2()
                .position(LatLng(lng.latitude + 0.0076, lng.longitude))
                .icon(BitmapDescriptorFactory.fromResource(DrawableResources.map_location_outer_dot))
                .anchor(0.5f, 0.5f)
        )
    }

    /**
     * Values passed to the circle builders; STROKE is converted to Float before use.
     */
    private enum class Meters(val value: Double) {
        INNER(400.0),
        OUTER(800.0),
        STROKE(10.0)
    }

    private companion object {
        private val map_circles_default = Color.parseColor("#80B6B6B6")
    }
}
