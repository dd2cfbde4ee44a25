/*
 * Wraps a list of per-line, per-destination tram time entries for a stop.
 */
package com.alrofen.transit.tram.mvp.domain.entities

data class TramStopRealTimeData(
    val tramLineTimes: List<TramLineTimes>
)
