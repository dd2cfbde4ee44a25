/*
 * Serializable bike station status response. A null result still decodes, while the three integers
 * are required.
 */
package com.alrofen.zaragoza.bustranviacercanias.dependencies.bike.entities

import kotlinx.serialization.Serializable

@Serializable
data class BikeStationStatusResponse(
    val result: List<ResultItem>?,
    val start: Int,
    val totalCount: Int,
    val rows: Int
)
