/*
 * Pairs a stop id with the line times fetched for it.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

data class LorlazoRealTimeData(
    val stopId: String,
    val lineTimes: List<LorlazoLineTimes>,
)
