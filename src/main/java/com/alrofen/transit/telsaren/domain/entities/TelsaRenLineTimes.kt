/*
 * Holds one line's upcoming bus times toward a destination, in seconds, with optional line
 * details.
 */
package com.alrofen.transit.telsaren.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo

data class TelsaRenLineTimes(
    val lineId: String,
    val destination: String,
    val busTimeSecondsList: List<Long>,
    val lineInfo: LineInfo?,
)
