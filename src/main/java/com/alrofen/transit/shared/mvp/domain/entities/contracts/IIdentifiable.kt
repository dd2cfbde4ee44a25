package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * Has a id.
 */
interface IIdentifiable {
    val id: String
}
