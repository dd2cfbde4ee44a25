package app.transit.data

import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.LineMapInfo
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import io.reactivex.Single

/**
 * Static (bundled) stops, lines and line maps of one transit type, as [TransitDataRepository]
 * reads them.
 */
interface BusStaticDataProvider {
    suspend fun loadLines(): List<LineInfo>
    fun observeStops(): Single<List<StopInfo>>
    suspend fun loadStopOverride(stopId: String): StopInfo
    fun findLineByHumanId(humanLineId: String): LineInfo
    fun observeStop(stopId: String): Single<StopInfo>
    fun observeLineMap(lineId: String): Single<LineMapInfo>
    suspend fun loadLineMap(lineId: String): LineMapInfo
}
