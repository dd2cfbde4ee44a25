/*
 * Declares a single suspend fetch of one TelsaRen stop's real-time data by stop id, wrapped in the
 * shared Result type.
 */
package repositories

import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopRealTimeData

/**
 * Real-time arrivals at one TelsaRen stop.
 */
interface InterBusSupportRepository {
    suspend fun fetchStopTimes(stopId: String): Result<TelsaRenStopRealTimeData>
}
