/*
 * Pairs a stop id with the BusLineTimes of each incoming line.
 */
package com.alrofen.transit.bus.mvp.domain.entities

data class BusStopRealTimeData(
    val stopId: String,
    val incomingLines: List<BusLineTimes>
)
