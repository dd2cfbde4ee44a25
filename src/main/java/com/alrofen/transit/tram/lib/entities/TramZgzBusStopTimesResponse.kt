/*
 * Immutable shape for one stop: identifying strings, a Geometry, a lastUpdated string and an
 * optional destinos list that is null when absent.
 */
package com.alrofen.transit.tram.lib.entities

import com.alrofen.zaragoza.bustranviacercanias.domain.bus.Geometry

data class TramZgzBusStopTimesResponse(
    val lastUpdated: String,
    val destinos: List<DestinosItem>? = null,
    val geometry: Geometry,
    val id: String,
    val title: String,
    val uri: String
)
