/*
 * UI model of one scheduled time for a route and head.
 */
package univ.ui

import com.torravel.univ.domain.entities.UnivRoute

import java.time.ZonedDateTime

data class UnivUiStopRouteScheduledTime(
    val route: UnivRoute,
    val head: String,
    val zonedDateTime: ZonedDateTime,
) {

}
