/*
 * Describes a tram stop: ids, description, coordinates as strings, and its line ids.
 */
package com.alrofen.transit.tram.mvp.domain.entities

data class TramStopInfo(
    val id: String,

    val humanId: String,
    val description: String,

    val lat: String,
    val lng: String,

    val lineIds: List<String>
)
