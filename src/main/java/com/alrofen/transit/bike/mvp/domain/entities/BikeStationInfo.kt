package com.alrofen.transit.bike.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IDescriptible
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IHumanIdentifiable
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IIdentifiable
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ILocalizable

/**
 * Bike sharing station data
 */
data class BikeStationInfo(
    override val id: String,
    override val humanId: String,
    override val description: String,
    override val lat: String,
    override val lng: String): IIdentifiable, IHumanIdentifiable, ILocalizable, IDescriptible
