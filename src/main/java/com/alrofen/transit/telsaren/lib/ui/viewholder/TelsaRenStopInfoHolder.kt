/*
 * Binds a UiStop to a row: the stop's humanId and description, then one non-clickable chip per
 * value in linesMap, each colored by the FavoriteStore and labeled with the line's humanId. Chips
 * are rebuilt on every bind.
 */
package com.alrofen.transit.telsaren.lib.ui.viewholder

import android.view.View
import android.widget.TextView
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.report.dpToPx
import telsaren.R
import list.BaseViewHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import binders.FavoriteStore

class TelsaRenStopInfoHolder(itemView: View) : BaseViewHolder<UiStop>(itemView), KoinComponent {

    private val colorProvider: FavoriteStore by inject()

    override fun fillWithData(item: UiStop) {
        itemView.findViewById<TextView>(R.id.stopId).text = item.stop.humanId
        itemView.findViewById<TextView>(R.id.stopName).text = item.stop.description
        // Recycled holders still hold the previous stop's chips, so without clearing them the
        // chips would pile up across binds.
        itemView.findViewById<ChipGroup>(R.id.lineChips).removeAllViews()
        item.linesMap.values.toList().forEach { info ->
            val chip = Chip(itemView.context, null, R.attr.lineChipStyle).also {
                it.isClickable = false
                it.setChipBackgroundColorResource(colorProvider.colorForLine(info))
                // Width wraps the label and height is fixed at 20dp, converted to pixels for the
                // current display.
                it.layoutParams = ChipGroup.LayoutParams(
                        ChipGroup.LayoutParams.WRAP_CONTENT,
                        itemView.context.dpToPx(20f)
                )
                it.text = info.humanId
            }
            itemView.findViewById<ChipGroup>(R.id.lineChips).addView(chip)
        }

        // setOnTouchListener replaces any listener from an earlier bind, so rebinding does not
        // stack listeners.
        itemView.findViewById<ChipGroup>(R.id.lineChips).setOnTouchListener { v, event ->
            // Forward touches on the chips to the item view and consume them
            itemView.onTouchEvent(event)
            true
        }

    }

}
