/*
 * Favorite identified only by its id, which Gson writes and reads under the key "i".
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

import com.google.gson.annotations.SerializedName

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

data class Favorite(
    @SerializedName("i")
    override val id: String
) : IFavorite
