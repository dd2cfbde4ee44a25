/*
 * Implements IStopInfo as an immutable record of one stop, with coordinates kept as strings and
 * lists of line ids.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

import com.alrofen.transit.shared.mvp.domain.entities.contracts.IStopInfo

/**
 * humanLineIds alone is nullable, so callers must handle its absence.
 */
data class StopInfo(override val id: String,
                    override val humanId: String,
                    override val description: String,
                    override val lat: String,
                    override val lng: String,
                    override val lineIds: List<String>,
                    override val humanLineIds: List<String>?) : IStopInfo
