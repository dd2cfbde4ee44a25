/*
 * Groups one line's id, destination, bus times in seconds and its LineInfo.
 */
package com.alrofen.transit.bus.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo

data class BusLineTimes(
    val lineId: String,
    val destination: String,
    val busTimeSecondsList: List<Long>,
    val lineInfo: LineInfo
)
