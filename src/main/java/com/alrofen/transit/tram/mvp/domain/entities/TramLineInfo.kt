/*
 * Describes one tram line by id and name, with two stop id lists, A and B.
 */
package com.alrofen.transit.tram.mvp.domain.entities

class TramLineInfo(
    val id: String,
    val name: String,
    val stopIdsA: List<String>,
    val stopIdsB: List<String>
)
