/*
 * Holds one serializable train timetable entry, with its times and duration kept as strings.
 */
package com.alrofen.transit.lorlazo.lib.entities

import kotlinx.serialization.Serializable

/**
 * A missing trans key still decodes, because its default makes it an empty list.
 */
@Serializable
data class Horario(
    val accesible: Boolean,
    val cdgoTren: String,
    val duracion: String,
    val horaLlegada: String,
    val horaSalida: String,
    val linea: String,
    val lineaEstDestino: String,
    val lineaEstOrigen: String,
    val trans: List<Tran> = emptyList()
)
