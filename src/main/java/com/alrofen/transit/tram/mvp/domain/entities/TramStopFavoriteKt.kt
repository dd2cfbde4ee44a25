@file:JvmName("TramStopFavoriteKt")

package com.alrofen.transit.tram.mvp.domain.entities

// A favorite id may carry extra data after a "|" separator; only the part before it is the stop id.
fun TramStopFavorite.toTramStopInfo(list: List<TramStopInfo>): TramStopInfo {
    val stopId = if (id.contains("|")) id.split("|")[0] else id
    // Throws NoSuchElementException when no stop in the list has this id.
    return list.first { it.id == stopId }
}
