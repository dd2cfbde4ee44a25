package com.alrofen.transit.bike.mvp.domain.entities

import com.google.gson.annotations.SerializedName
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

/**
 * Bike sharing station marked as favorite, stored by its id
 */
data class BikeStationFavorite(
    @SerializedName("i") override val id: String
): IFavorite
