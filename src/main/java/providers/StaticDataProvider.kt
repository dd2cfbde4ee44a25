/*
 * Declares suspend lookups of routes and stops, and of routes with their UI data, for one
 * configuration or a list of them. Each result is a Result2 whose error side is a String. getStops
 * and getRouteShapes are defaults that forward to getUiStops and getUiRoute, so an implementation
 * supplies only the six abstract methods.
 */
package providers

import app.univ.route.UnivUiRoute
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import result.Result2

/**
 * Routes, stops and trip shapes of the generic transit module's agencies.
 */
interface StaticDataProvider {
    suspend fun getRoute(type: UnivAgencyAndType, id: UnivAgencyAndId): Result2<UnivRoute, String>
    suspend fun getRoutes(configList: List<UnivAgencyAndType>): Result2<List<UnivRoute>, String>
    suspend fun getUiStops(configList: List<UnivAgencyAndType>): Result2<List<UnivUiStop>, String>
    suspend fun getUiRoute(type: UnivAgencyAndType, id: UnivAgencyAndId): Result2<UnivUiRoute, String>
    suspend fun getUiRoutes(configList: List<UnivAgencyAndType>): Result2<List<UnivUiRoute>, String>
    suspend fun getUiStopsForConfig(config: UnivAgencyAndType): Result2<List<UnivUiStop>, String>

    /**
     * Gives the same result as getUiStops for the same list.
     */
    suspend fun getStops(configList: List<UnivAgencyAndType>): Result2<List<UnivUiStop>, String> = getUiStops(configList)

    /** The route with its trip shapes. */
    suspend fun getRouteShapes(routeAndAgencyAndType: UnivAgencyAndType, routeAndAgencyAndId: UnivAgencyAndId): Result2<UnivUiRoute, String> =
        getUiRoute(routeAndAgencyAndType, routeAndAgencyAndId)
}
