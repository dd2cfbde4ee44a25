package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * Has a description.
 */
interface IDescriptible {
    val description: String
}
