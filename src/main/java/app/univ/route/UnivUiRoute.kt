/*
 * Bundles a route with its list of UI trip shapes in one immutable value.
 */
package app.univ.route

import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiTripShape

data class UnivUiRoute(
    val route: UnivRoute,
    val uiTripShapes: List<UnivUiTripShape>
)
