/*
 * Combines a TramLineInfo with the data for each of its A and B sides: stop details, a GeoJSON
 * path string and the bounds of that path.
 */
package com.alrofen.transit.tram.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.Bounds

data class TramLineMapInfo(
    val tramLineInfo: TramLineInfo,

    val tramStopsA: List<TramStopInfo>,
    val tramStopsB: List<TramStopInfo>,

    val linePathGeojsonA: String,
    val linePathGeojsonB: String,

    val pathBoundsA: Bounds,
    val pathBoundsB: Bounds
)
