/*
 * Immutable value pairing a destino and linea string with a minutos count.
 */
package com.alrofen.transit.tram.lib.entities

data class DestinosItem(
    val destino: String,
    val minutos: Int,
    val linea: String,
)
