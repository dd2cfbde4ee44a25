/*
 * Fills one list row for a StopInfo with its description and its line ids, drawn in the list line
 * colour.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.view.View
import lineids.setLineIdsWithDayColor
import resources.ThemeColors
import com.alrofen.transit.lorlazo.databinding.ViewHolderLorlazoFavoriteStopBinding
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import list.BaseViewHolder

class LorlazoStopInfoViewHolder(itemView: View): BaseViewHolder<StopInfo>(itemView) {
    override fun fillWithData(item: StopInfo) {
        // Binds the existing row view on each call; the line ids are written into originTv.
        val binding = ViewHolderLorlazoFavoriteStopBinding.bind(itemView)
        itemView.context.setLineIdsWithDayColor(item.lineIds, binding.originTv, ThemeColors.listLineColor)
        binding.descriptionTv.text = item.description
    }
}
