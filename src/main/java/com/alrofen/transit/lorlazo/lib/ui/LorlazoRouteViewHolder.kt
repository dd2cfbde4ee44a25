/*
 * Fills one list row for a LorlazoRoute, showing the origin and destination descriptions, each
 * with its line ids drawn in the list line colour.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.view.View
import app.report.setLineIdsWithDayColor
import resources.ThemeColors
import com.alrofen.transit.lorlazo.databinding.ViewHolderLorlazoRouteBinding
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRoute
import list.BaseViewHolder

class LorlazoRouteViewHolder(itemView: View): BaseViewHolder<LorlazoRoute>(itemView) {
    override fun fillWithData(item: LorlazoRoute) {
        // Binds the existing row view again on every fill; it does not inflate a new view.
        val binding = ViewHolderLorlazoRouteBinding.bind(itemView)
        binding.originDescriptionTv.text = item.origin.description
        binding.destinationDescriptionTv.text = item.destination.description
        itemView.context.setLineIdsWithDayColor(item.origin.lineIds, binding.originLineIdsTv, ThemeColors.listLineColor)
        itemView.context.setLineIdsWithDayColor(item.destination.lineIds, binding.destinationLineIdsTv, ThemeColors.listLineColor)
    }
}
