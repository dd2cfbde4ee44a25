package repository

import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.v2.UnivStopRoutesScheduledTimes2
import result.Result2

/**
 * Today's scheduled times at one stop of an agency, per route.
 */
interface UiSettingsWrapper {
    suspend fun fetchScheduledTimes(agency: String, stop: String, routeType: RouteType): Result2<UnivStopRoutesScheduledTimes2, String>
}
