package app.map.ui

import X7.c_2
import Z7.f_2
import Z7.g_2
import Z7.l_2
import Z7.m_2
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
        innerCircle?.a()
        outerCircle?.a()
        innerMarker?.h()
        outerMarker?.h()

        // Before attach, map is null, so an update only drops old shapes and stores null for the
        // new ones.
        innerCircle = map?.a(
            g_2()
                .T(lng)
                .d0(Meters.INNER.value)
                .f0(Meters.STROKE.value.toFloat())
                .e0(map_circles_default)
        )
        outerCircle = map?.a(
            g_2()
                .T(lng)
                .d0(Meters.OUTER.value)
                .f0(Meters.STROKE.value.toFloat())
                .e0(map_circles_default)
        )
        innerMarker = map?.b(
            m_2()
                .n0(LatLng(lng.latitude + 0.004, lng.longitude))
                .i0(Z7.c_2.c(DrawableResources.map_location_inner_dot))
                .U(0.5f, 0.5f)
        )

        outerMarker = map?.b(
            m_2()
                .n0(LatLng(lng.latitude + 0.0076, lng.longitude))
                .i0(Z7.c_2.c(DrawableResources.map_location_outer_dot))
                .U(0.5f, 0.5f)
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
