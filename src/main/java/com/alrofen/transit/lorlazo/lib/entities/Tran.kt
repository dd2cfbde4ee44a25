/*
 * Holds one train's stop at a station, with arrival and departure times kept as strings,
 * serializable by kotlinx.serialization.
 */
package com.alrofen.transit.lorlazo.lib.entities

import kotlinx.serialization.Serializable

@Serializable
data class Tran(
    val cdgoEstacion: String,
    val cdgoTren: String,
    val descEstacion: String,
    val horaLlegada: String,
    val horaSalida: String,
    val linea: String
)
