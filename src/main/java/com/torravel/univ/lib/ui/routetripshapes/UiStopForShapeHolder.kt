/*
 * Binds one stop of a route's trip shape into a row: its humanId and name, one colored chip per
 * route serving the stop, a line bar segment colored for the holder's own route, and a shared stop
 * icon. The adapter must assign route, configurationsProvider, currentListSize and
 * stopIconForRouteBitmap before binding. fillWithData reads each of them, and unset lateinit
 * fields throw.
 */
package com.torravel.univ.lib.ui.routetripshapes

import providers.ConfigurationsProvider

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View

import com.torravel.univ.databinding.ViewHolderUnivUiStopForShapeBinding
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import list.BaseViewHolder

import styles.Attrs

import app.report.dpToPx
import app.report.hide
import app.report.makeInvisible
import app.report.show

class UiStopForShapeHolder(itemView: View) : BaseViewHolder<UnivUiStop>(itemView) {

	lateinit var route: UnivRoute

	lateinit var configurationsProvider: ConfigurationsProvider

	/**
	 * Used only to recognise the last row; with 5 stops, position 4 gets the end segment and
	 * positions 1 to 3 get the middle one.
	 */
	var currentListSize: Int = 0

	lateinit var stopIconForRouteBitmap: Bitmap

	override fun fillWithData(item: UnivUiStop) {
		val binding = ViewHolderUnivUiStopForShapeBinding.bind(itemView)

		binding.humanIdTv.text = item.stop.humanId
		binding.nameTv.text = item.stop.name

		// Chips are cleared first because the holder is recycled and would otherwise keep the
		// previous stop's chips.
		binding.routesChipGroup.removeAllViews()
		for (route in item.routes) {
			val color =
				configurationsProvider.getConfigurationFeatures(route.agencyAndType).defaultRouteIconColoringLogic(route)
			val chip = Chip(itemView.context, null, Attrs.chipStyle)
			chip.chipBackgroundColor =
				ColorStateList.valueOf(Color.parseColor("#$color"))
			chip.layoutParams = ChipGroup.LayoutParams(
				ChipGroup.LayoutParams.WRAP_CONTENT,
				itemView.context.dpToPx(20f)
			)

			chip.text = route.humanId

			binding.routesChipGroup.addView(chip)
		}

		// Unlike the chips, the bar color follows the holder's route field, not the routes of this
		// stop.
		val color = configurationsProvider
			.getConfigurationFeatures(route.agencyAndType)
			.defaultRouteIconColoringLogic(route)
		// The line bar is drawn as a start, middle or end segment depending on the stop's position
		when (adapterPosition) {
			0 -> {
				binding.lineBarStartV.show()
				binding.lineBarV.makeInvisible()
				binding.lineBarEndV.hide()
				binding.lineBarStartV.setBackgroundColor(Color.parseColor("#$color"))
			}

			// Position 0 is matched first, so in a one-stop list the start segment wins over the
			// end one.
			currentListSize - 1 -> {
				binding.lineBarStartV.hide()
				binding.lineBarV.makeInvisible()
				binding.lineBarEndV.show()
				binding.lineBarEndV.setBackgroundColor(Color.parseColor("#$color"))
			}

			else -> {
				binding.lineBarStartV.hide()
				binding.lineBarV.show()
				binding.lineBarEndV.hide()
				binding.lineBarV.setBackgroundColor(Color.parseColor("#$color"))
			}
		}

		binding.stopIconIv.setImageBitmap(stopIconForRouteBitmap)
	}
}
