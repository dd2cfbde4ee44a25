/*
 * Stops are matched by stop id and their contents always count as equal, so a changed stop that
 * keeps its id is not rebound.
 */
package com.alrofen.transit.shared.lib.ui

import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import list.BaseItemDiffCallback

internal class UiStopDiffCallback : BaseItemDiffCallback<UiStop>() {

	override fun areContentsTheSame(oldItem: UiStop, newItem: UiStop) = true // minimal comparison

	override fun areItemsTheSame(oldItem: UiStop, newItem: UiStop) = oldItem.stop.id == newItem.stop.id

}
