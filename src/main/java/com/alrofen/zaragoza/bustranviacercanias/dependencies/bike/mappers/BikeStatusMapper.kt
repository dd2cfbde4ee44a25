/*
 * Maps a bike station result item to the domain BikeStationStatus, turning its state text into a
 * numeric flag.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.mappers

import com.alrofen.transit.bike.mvp.domain.entities.BikeStationStatus
import com.alrofen.transit.shared.mvp.domain.entities.Mapper
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.ResultItem

object BikeStatusMapper : Mapper<ResultItem, BikeStationStatus>() {

    /**
     * Only "OPN" yields 1; null or any other state yields 0.
     */
    private fun stateMapper(state: String?): Int {
        return when (state) {
            "OPN" -> 1
            else -> 0
        }
    }

    /**
     * The first value is id passed through toInt and back to text; missing bike or dock counts
     * become 0.
     */
    override fun mapFrom(from: ResultItem): BikeStationStatus {
        return BikeStationStatus(
            from.id.toInt().toString(),
            from.id,
            stateMapper(from.estado),
            from.bicisDisponibles ?: 0,
            from.anclajesDisponibles ?: 0
        )
    }
}
