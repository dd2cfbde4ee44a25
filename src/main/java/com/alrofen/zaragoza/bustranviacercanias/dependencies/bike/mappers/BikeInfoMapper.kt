package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.mappers

import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.shared.mvp.domain.entities.Mapper
import com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities.ResultItem

/**
 * Station data of one result item. The id is normalised as in [BikeStatusMapper], so infos and
 * statuses match by id; GeoJSON coordinates come as [lng, lat]. Only items with a geometry can be
 * mapped.
 */
object BikeInfoMapper : Mapper<ResultItem, BikeStationInfo>() {

    override fun mapFrom(from: ResultItem): BikeStationInfo {
        val coordinates = from.geometry!!.coordinates
        return BikeStationInfo(
            from.id.toInt().toString(),
            from.id,
            from.title ?: "",
            coordinates[1].toString(),
            coordinates[0].toString()
        )
    }
}
