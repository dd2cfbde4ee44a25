/*
 * Seven plain strings, carried as the peticion field of Point2PointResponse.
 */
package com.alrofen.transit.lorlazo.lib.entities

import kotlinx.serialization.Serializable

/**
 * Property names serve as serialized keys, so renaming one breaks decoding.
 */
@Serializable
data class Peticion(
    val cdgoEstDestino: String,
    val cdgoEstOrigen: String,
    val descEstDestino: String,
    val descEstOrigen: String,
    val fchaViaje: String,
    val horaDesde: String,
    val horaHasta: String
)
