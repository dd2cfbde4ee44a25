/*
 * Fills a times row by handing the whole view and item to an injected TimesItemBinder, which Koin
 * resolves lazily on the first bind; this holder sets no views itself.
 */
package com.alrofen.transit.bus.lib.ui.viewholder

import android.view.View
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes
import favorites.firestore.TimesItemBinder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import list.BaseViewHolder

class BusLinesTimesViewHolder(
    itemView: View
) : BaseViewHolder<BusLineTimes>(itemView), KoinComponent {

    private val formatterLazy = inject<TimesItemBinder>()

    val dataFormatter
        get() = formatterLazy.value

    override fun fillWithData(item: BusLineTimes) {
        dataFormatter.bindItem(itemView, item)
    }
}
