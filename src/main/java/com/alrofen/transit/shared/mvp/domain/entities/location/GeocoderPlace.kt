package com.alrofen.transit.shared.mvp.domain.entities.location

/**
 * Lieu issu du géocoder.
 */
data class GeocoderPlace(
    val lat: Double,
    val lng: Double,
    val name: String?,
    val adminLevel1: String?,
    val id: String?,
    val country: String?,
)
