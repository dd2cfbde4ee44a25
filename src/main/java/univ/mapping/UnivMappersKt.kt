/*
 * Turns a UnivElementsContainer into domain lists: its routes, and UI stops that each carry their
 * routes and the container's config.
 */
package univ.mapping

import com.torravel.univ.domain.entities.UnivElement
import com.torravel.univ.domain.entities.UnivElementsContainer
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivStop
import com.torravel.univ.domain.entities.UnivUiStop

fun UnivElementsContainer.toRoutes(): List<UnivRoute> = elements.map(UnivElement::route)

fun UnivElementsContainer.toUiStops(): List<UnivUiStop> {
    // A set keeps each stop once even when several elements share it, and it keeps the order of
    // first appearance.
    val allStops = mutableSetOf<UnivStop>()
    val routePerId = mutableMapOf<String, UnivRoute>()

    elements.forEach { element ->
        allStops.addAll(element.stops)
        // If two elements carry the same route id, the later element's route replaces the earlier
        // one.
        routePerId[element.route.agencyAndId.agencyAndIdString] = element.route
    }

    return allStops.map { stop ->
        val routeIds = uiStopIndexes[stop.agencyAndIdString].orEmpty()
        // Every route id listed for a stop must belong to some element; otherwise the !! throws
        // NullPointerException.
        val routes = routeIds.map { routePerId[it]!! }
        UnivUiStop(
            stop = stop,
            config = config,
            routes = routes,
        )
    }
}

fun UnivUiStop.toFavorite(): UnivFavorite = UnivFavorite(stop.agencyAndId, config.type, null)
