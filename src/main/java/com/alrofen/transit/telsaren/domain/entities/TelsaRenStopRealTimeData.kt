/*
 * Groups a stop's id with the timed lines reported for it.
 */
package com.alrofen.transit.telsaren.domain.entities

data class TelsaRenStopRealTimeData(
    val stopId: String,
    val incomingLines: List<TelsaRenLineTimes>
)
