/*
 * Maps a route type, given as an enum or an integer code, to the drawable id of its icon.
 */
package app.transit

import com.torravel.univ.domain.entities.RouteType
import resources.DrawableResIds

object RouteTypeIconMapper {
    /**
     * Integer codes are converted with RouteType.fromInt and then go through the same enum lookup.
     */
    fun resolveIconResId(type: Int): Int = resolveIconResId(RouteType.fromInt(type))

    fun resolveIconResId(type: RouteType): Int = when(type) {
        RouteType.Subway -> DrawableResIds.Subway
        RouteType.Tram -> DrawableResIds.Tram
        RouteType.Bus -> DrawableResIds.Bus
        RouteType.Rail -> DrawableResIds.Rail
        RouteType.Ferry -> DrawableResIds.Ferry
        RouteType.Cable -> DrawableResIds.Cable
        RouteType.Funicular -> DrawableResIds.Funicular
        // The alternate variants reuse the icon of their base type, and Stop also uses the bus
        // icon.
        RouteType.BusAlt -> DrawableResIds.Bus
        RouteType.RailAlt -> DrawableResIds.Rail
        RouteType.CableAlt -> DrawableResIds.Cable
        RouteType.Stop -> DrawableResIds.Bus
    }
}
