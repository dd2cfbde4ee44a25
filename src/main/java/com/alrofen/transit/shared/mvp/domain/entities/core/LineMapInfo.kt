/*
 * Groups one line's info with two parallel A and B sets of stops, path GeoJSON text and path
 * bounds.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

import com.alrofen.transit.shared.mvp.domain.entities.Bounds

data class LineMapInfo(
    val lineInfo: LineInfo,
    val stopsA: List<StopInfo>,
    val stopsB: List<StopInfo>,
    val linePathGeojsonA: String,
    val linePathGeojsonB: String,
    val pathBoundsA: Bounds,
    val pathBoundsB: Bounds
)
