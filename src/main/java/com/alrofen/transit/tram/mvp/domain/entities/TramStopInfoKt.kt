@file:JvmName("TramStopInfoKt")

package com.alrofen.transit.tram.mvp.domain.entities

/**
 * The favorite id is taken from humanId, not from the stop id.
 */
fun TramStopInfo.toFavorite() = TramStopFavorite(
    id = this.humanId
)
