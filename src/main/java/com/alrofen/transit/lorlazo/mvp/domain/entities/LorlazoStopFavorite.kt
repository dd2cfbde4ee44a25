package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName as c_2

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

/**
 * Data class equality rests only on id, so stops with equal ids compare equal.
 */
data class LorlazoStopFavorite(
        @c_2("i") override val id: String
) : IFavorite
