/*
 * Row holder for TelsaRenLineTimes that hands all binding to an injected LineTimesFormatter,
 * passing it the whole item view and the item on each bind.
 */
package com.alrofen.transit.telsaren.lib.ui.viewholder

import android.view.View
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import list.BaseViewHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import binders.LineTimesFormatter

class TelsaRenLinesTimesViewHolder(itemView: View) : BaseViewHolder<TelsaRenLineTimes>(itemView), KoinComponent {

    val dataFormatter: LineTimesFormatter by inject()

    override fun fillWithData(item: TelsaRenLineTimes) {
        dataFormatter.bindView(itemView, item)
    }
}
