/*
 * Binds a favorite stop into a row. The features of the stop's config decide whether the humanId
 * shows, and the favorite's custom name is shown when present. Each route of the stop becomes a
 * colored, non-clickable chip, and the service icon comes from the same features. Each optional
 * text is shown or hidden together with its separator, so recycled rows stay consistent.
 */
package com.torravel.univ.lib.ui.stopfavslist

import app.univ.route.UnivUiStopFavorite
import providers.ConfigurationsProvider

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import com.torravel.univ.databinding.ViewHolderUnivUiStopFavoriteBinding
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import list.BaseViewHolder

import styles.Attrs

import app.report.dpToPx
import app.report.hide
import app.report.show

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UnivUiStopFavoriteHolder(itemView: View) : BaseViewHolder<UnivUiStopFavorite>(itemView),
	KoinComponent {

	private val configurationsProvider: ConfigurationsProvider by inject()

	override fun fillWithData(item: UnivUiStopFavorite) {
		val binding = ViewHolderUnivUiStopFavoriteBinding.bind(itemView)
		// Fetched once and reused for the humanId switch, the chip colors and the service icon.
		val configurationFeatures =
			configurationsProvider.getConfigurationFeatures(item.uiStop.config)

		if (configurationFeatures.hasToShowHumanIdInStop) {
			binding.humanIdTv.text = item.uiStop.stop.humanId
			binding.humanIdTv.show()
			binding.firstSeparatorTv.show()
		} else {
			binding.humanIdTv.hide()
			binding.firstSeparatorTv.hide()
		}

		// A null customName hides both the name and its separator; any non-null value, even an
		// empty one, is shown with a trailing space.
		item.favorite.customName?.let {
			binding.customNameTv.text = "$it "
			binding.customNameTv.show()
			binding.secondSeparatorTv.show()
		} ?: run {
			binding.customNameTv.hide()
			binding.secondSeparatorTv.hide()
		}

		binding.nameTv.text = item.uiStop.stop.name

		binding.routesChipGroup.removeAllViews()
		for (route in item.uiStop.routes) {
			val color = configurationFeatures.defaultRouteIconColoringLogic(route)
			val chip = Chip(itemView.context, null, Attrs.chipStyle)
			chip.isClickable = false
			chip.chipBackgroundColor =
				ColorStateList.valueOf(Color.parseColor("#$color"))
			chip.layoutParams = ChipGroup.LayoutParams(
				ChipGroup.LayoutParams.WRAP_CONTENT,
				itemView.context.dpToPx(20f)
			)
			chip.text = route.humanId

			binding.routesChipGroup.addView(chip)
		}

		binding.serviceIconIv.setImageResource(configurationFeatures.serviceIconResId)
	}
}
