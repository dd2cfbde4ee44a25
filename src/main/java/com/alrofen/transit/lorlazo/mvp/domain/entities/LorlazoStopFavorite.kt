/*
 * Gson-mapped favourite stop, holding only the string id that satisfies the IFavorite contract.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

data class LorlazoStopFavorite(
        @SerializedName("i") override val id: String
) : IFavorite
