/*
 * Declares the Rx source of one bus stop's real-time arrivals, looked up by its stop info.
 */
package busdata

import com.alrofen.transit.bus.mvp.domain.entities.BusStopRealTimeData
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import io.reactivex.Single

/**
 * Real-time arrivals at a bus stop.
 */
interface BusDataRepository {
    fun getRealTimeData(stopInfo: StopInfo): Single<BusStopRealTimeData>
}
