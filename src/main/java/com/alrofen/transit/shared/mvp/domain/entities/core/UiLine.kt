/*
 * Pairs one LineInfo with a String-keyed map of StopInfo2 entries.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

data class UiLine(
    val line: LineInfo,
    val stopsMap: Map<String, StopInfo2>
)
