/*
 * Stores a favorite tram stop by id; Gson reads and writes the id under the short key "i".
 */
package com.alrofen.transit.tram.mvp.domain.entities

import com.google.gson.annotations.SerializedName as SerializedKey

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

data class TramStopFavorite(
    @SerializedKey("i")
    override val id: String
) : IFavorite
