@file:JvmName("TramStopInfoKt")

package com.alrofen.transit.tram.mvp.domain.entities

/**
 * The favorite id is the stop id, as toTramStopInfo looks it up.
 */
fun TramStopInfo.toFavorite() = TramStopFavorite(
    id = this.id
)
