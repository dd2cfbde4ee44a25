/*
 * Converts between a scheduled favorite, whose id is "origin|destination", and a route of resolved
 * stops.
 */
@file:JvmName("LorlazoRouteKt")

package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo

fun LorlazoScheduledFavorite.toLorlazoRoute(list: List<StopInfo>): LorlazoRoute {
    // An id without "|" makes ids[1] throw, and first throws when no stop in list has a matching
    // id.
    val ids = this.id.split("|")
    return LorlazoRoute(
        origin = list.first { it.id == ids[0] },
        destination = list.first { it.id == ids[1] },
    )
}

fun LorlazoRoute.toFavorite(): LorlazoScheduledFavorite {
    // Builds the id that toLorlazoRoute splits back on "|".
    return LorlazoScheduledFavorite("${this.origin.id}|${this.destination.id}")
}
