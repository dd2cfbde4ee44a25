package repository

import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.v2.UnivStopRoutesSimpleRealTimes
import result.Result2

/**
 * Real-time departures at one stop of an agency.
 */
interface RealTimesRepository {
    suspend fun fetchRealTimes(agencyId: String, stopId: String, type: RouteType): Result2<UnivStopRoutesSimpleRealTimes, String>
}
