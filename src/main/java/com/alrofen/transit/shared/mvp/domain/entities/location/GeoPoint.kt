package com.alrofen.transit.shared.mvp.domain.entities.location

/**
 * Point géographique unique.
 */
data class GeoPoint(
    val lat: Double,
    val lng: Double,
    val accuracy: Float? = null,
)
