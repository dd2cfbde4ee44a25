package com.alrofen.transit.shared.mvp.domain.entities

/**
 * A rectangle of coordinates (north-east and south-west corners), kept as the strings they are
 * read from (a decimal comma may appear).
 */
data class Bounds(
    val neLat: String,
    val neLng: String,
    val swLat: String,
    val swLng: String,
)
