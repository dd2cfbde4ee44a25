package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * Has a position, latitude and longitude as text.
 */
interface ILocalizable {
    val lat: String
    val lng: String
}
