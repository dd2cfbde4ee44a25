/*
 * Binds one line entry to a list row. The line's human-readable id and its two origin texts go
 * into three text views, and the label's background is tinted with a color found from the line's
 * id. The lookup service is injected through Koin and resolved on first use.
 */
package com.alrofen.transit.bus.lib.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import bus.R
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import favorites.firestore.LineIndexLookup
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import list.BaseViewHolder

class BusLineInfoHolder(
    itemView: View
) : BaseViewHolder<LineInfo>(itemView), KoinComponent {

    private val colorMapperLazy = inject<LineIndexLookup>()

    val busLineColorResourceMapper
        get() = colorMapperLazy.value

    override fun fillWithData(item: LineInfo) {
        itemView.findViewById<TextView>(R.id.busLineLabelTextView).text = item.humanId
        itemView.findViewById<TextView>(R.id.busLineAddressATextView).text = item.originA
        itemView.findViewById<TextView>(R.id.busLineAddressBTextView).text = item.originB

        // The returned value goes to ContextCompat.getColor, so it must be a color resource id.
        // Calling mutate() gives this row its own drawable, so the tint does not carry over to
        // other views that share the same background.
        val colorIndex = busLineColorResourceMapper.indexOfLine(item.id)
        DrawableCompat.setTint(
            itemView.findViewById<TextView>(R.id.busLineLabelTextView).background.mutate(),
            ContextCompat.getColor(itemView.context, colorIndex)
        )
    }
}
