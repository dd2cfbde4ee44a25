/*
 * Binds a LineInfo to a list row: the humanId goes into the line badge with a text size that
 * shrinks as the id gets longer, the description fills the second text, and the badge background
 * is tinted with a color resource that the injected FavoriteStore picks for that humanId.
 */
package com.alrofen.transit.telsaren.lib.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
import telsaren.R
import list.BaseViewHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import binders.FavoriteStore

class TelsaRenLineInfoHolder(itemView: View) : BaseViewHolder<LineInfo>(itemView), KoinComponent {

    private val colorProvider: FavoriteStore by inject()

    override fun fillWithData(item: LineInfo) {
        itemView.findViewById<TextView>(R.id.line).also { tv ->
            tv.text = item.humanId
            // Size steps are 4 chars to 18sp, 5 to 16sp, 6 to 14sp and 7 or more to 12sp; ids
            // shorter than 4, including an empty one, fall to the else at 20sp, so "A12" gets
            // 20sp.
            if (item.humanId.length == 4) {
                tv.textSize = 18f
            }
            else if (item.humanId.length == 5) {
                tv.textSize = 16f
            }
            else if (item.humanId.length == 6) {
                tv.textSize = 14f
            }
            else if (item.humanId.length >= 7) {
                tv.textSize = 12f
            }
            else {
                tv.textSize = 20f
            }
        }
        itemView.findViewById<TextView>(R.id.lineInfoDescription).text = item.description
        val bgColor = colorProvider.colorForHumanId(item.humanId)
        // mutate() gives this row its own drawable state, so tinting one badge does not recolor
        // other rows sharing the same background; the store returns a resource id that getColor
        // resolves.
        DrawableCompat.setTint(itemView.findViewById<TextView>(R.id.line).background.mutate(),
                ContextCompat.getColor(itemView.context, bgColor)
        )
    }
}
