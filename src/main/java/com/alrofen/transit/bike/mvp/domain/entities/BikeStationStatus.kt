package com.alrofen.transit.bike.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IHumanIdentifiable
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IIdentifiable
import kotlinx.serialization.Serializable

/**
 * Bike share station status data
 */
@Serializable
data class BikeStationStatus(
    override val id: String,
    override val humanId: String,
    val status: Int,
    val availableBikes: Int,
    val availableDocks: Int
): IIdentifiable, IHumanIdentifiable
