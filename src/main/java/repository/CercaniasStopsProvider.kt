package repository

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import result.Result2

/**
 * Stops of a rail agency, each with the routes that call there.
 */
interface CercaniasStopsProvider {
    suspend fun fetchStops(agencyAndType: UnivAgencyAndType): Result2<List<UnivStopWithRoutesData>, String>
}
