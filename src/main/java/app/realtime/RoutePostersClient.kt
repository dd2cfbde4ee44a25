package app.realtime

import com.torravel.univ.domain.entities.UnivRoute
import providers.RouteTripPostersProvider
import result.Err
import result.Ok
import result.Result2

/**
 * Posters are served by the univ server next to the route data: one image per direction of the
 * route, at {base}/routePoster?r={routeId}&t={type}&d={direction}.
 */
class RoutePostersClient(private val baseUrl: String) : RouteTripPostersProvider {
    override fun getPosterUrls(route: UnivRoute): Result2<List<String>, String> {
        val directions = route.modelTrips.map { it.directionId }.distinct().sorted()
        if (directions.isEmpty()) return Err("No posters for ${route.agencyAndIdString}")
        return Ok(directions.map { "$baseUrl/routePoster?r=${route.agencyAndIdString}&t=${route.type}&d=$it" })
    }
}
