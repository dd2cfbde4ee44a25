package com.alrofen.transit.shared.mvp.domain.entities.core

import com.google.gson.annotations.SerializedName as c_2

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

/**
 * Equality and hashing depend only on id.
 */
data class Favorite(
    @c_2("i")
    override val id: String
) : IFavorite
