/*
 * Stores a favorite stop by id; Gson reads and writes that id under the short key "i".
 */
package com.alrofen.transit.telsaren.domain.entities

import com.google.gson.annotations.SerializedName
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

data class TelsaRenStopFavorite(
    @SerializedName("i")
    override val id: String
) : IFavorite
