package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * Has a humanId.
 */
interface IHumanIdentifiable {
    val humanId: String
}
