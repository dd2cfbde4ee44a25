package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * A stored favourite: only its id is kept.
 */
interface IFavorite {
    val id: String
}
