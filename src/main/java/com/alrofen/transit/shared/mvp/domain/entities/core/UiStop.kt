/*
 * Pairs one StopInfo2 with a String-keyed map of LineInfo entries.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

data class UiStop(
    val stop: StopInfo2,
    val linesMap: Map<String, LineInfo>
)
