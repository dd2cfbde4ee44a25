/*
 * Holds tram times, as seconds values, for one line toward one destination.
 */
package com.alrofen.transit.tram.mvp.domain.entities

data class TramLineTimes(
    val lineId: String,
    val destination: String,
    val tramTimeSecondsList: List<Long>
)
