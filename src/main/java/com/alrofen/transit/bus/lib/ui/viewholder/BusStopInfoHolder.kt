/*
 * Binds a stop row. The stop's human-readable id and description go into two text views. A
 * Koin-injected LineLabelBinder, resolved on the first bind, then renders the lines that serve the
 * stop.
 */
package com.alrofen.transit.bus.lib.ui.viewholder

import android.view.View
import android.widget.TextView
import bus.R
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import favorites.firestore.LineLabelBinder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import list.BaseViewHolder

class BusStopInfoHolder(
    itemView: View
) : BaseViewHolder<StopInfo>(itemView), KoinComponent {

    private val spanGeneratorLazy = inject<LineLabelBinder>()

    private val spanGenerator
        get() = spanGeneratorLazy.value

    override fun fillWithData(item: StopInfo) {
        itemView.findViewById<TextView>(R.id.busStopLabelTextView).text = item.humanId
        itemView.findViewById<TextView>(R.id.busStopDescriptionTextView).text = item.description

        // Receives the context along with both the internal and human line id lists, so it can
        // fill this row's lines text view.
        spanGenerator.bindLineLabels(
            itemView.context,
            item.lineIds, item.humanLineIds,
            itemView.findViewById(R.id.busStopLinesTextView)
        )
    }
}
