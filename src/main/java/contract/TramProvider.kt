package contract

import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import com.alrofen.transit.tram.mvp.domain.entities.TramStopRealTimeData
import io.reactivex.Single

/**
 * Tram stops (bundled data) and the real-time arrivals at a stop.
 */
interface TramProvider {
    fun findStop(stopId: String): Single<TramStopInfo>
    fun loadStops(): Single<List<TramStopInfo>>
    fun realTimeForStop(stopId: String): Single<TramStopRealTimeData>
}
