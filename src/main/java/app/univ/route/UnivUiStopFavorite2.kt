/*
 * Pairs a favorite with its stop-and-routes data; as a data class, equality and copy cover both
 * fields.
 */
package app.univ.route

import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData

data class UnivUiStopFavorite2(
    val favorite: UnivFavorite,
    val stopWithRoutes: UnivStopWithRoutesData
)
