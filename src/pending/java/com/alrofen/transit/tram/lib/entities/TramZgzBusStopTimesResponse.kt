package com.alrofen.transit.tram.lib.entities

import geo.Geometry

data class TramZgzBusStopTimesResponse(
    val lastUpdated: String,
    val destinos: List<DestinosItem>? = null,
    val geometry: Geometry,
    val id: String,
    val title: String,
    val uri: String
)
