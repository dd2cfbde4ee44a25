/*
 * UI model pairing a route and head with timestamped maps of real-time values.
 */
package univ.ui

import com.torravel.univ.domain.entities.UnivRoute

import java.time.ZonedDateTime

data class UnivUiStopRouteRealTimes(
    val route: UnivRoute,
    val head: String,
    val realTimeDataList: List<Pair<ZonedDateTime, Map<String, String>>>,
) {

}
