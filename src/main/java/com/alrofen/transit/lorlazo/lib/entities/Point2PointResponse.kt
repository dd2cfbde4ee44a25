/*
 * Serializable response combining a boolean flag, a list of Horario entries and a Peticion.
 */
package com.alrofen.transit.lorlazo.lib.entities

import kotlinx.serialization.Serializable

@Serializable
data class Point2PointResponse(
    val actTiempoReal: Boolean,
    val horario: List<Horario>,
    val peticion: Peticion
)
