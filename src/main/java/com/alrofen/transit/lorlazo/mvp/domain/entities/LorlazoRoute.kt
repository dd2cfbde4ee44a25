/*
 * Describes a trip from an origin stop to a destination stop.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo

data class LorlazoRoute(
    val origin: StopInfo,
    val destination: StopInfo,
)
