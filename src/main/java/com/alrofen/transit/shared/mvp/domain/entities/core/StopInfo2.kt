/*
 * Carries the same stop fields as StopInfo without humanLineIds, implementing IStopInfo2.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IStopInfo2

/**
 * lat and lng stay strings, so any numeric parsing falls to consumers.
 */
data class StopInfo2(override val id: String,
                     override val humanId: String,
                     override val description: String,
                     override val lat: String,
                     override val lng: String,
                     override val lineIds: List<String>) : IStopInfo2
