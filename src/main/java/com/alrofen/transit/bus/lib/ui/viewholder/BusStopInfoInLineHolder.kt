/*
 * Binds a stop row inside one line's stop list. Like the plain stop row, it fills the id,
 * description and line labels. When the holder has extra callbacks, it also reads the selected
 * line, its stop index and an enabled flag from them. It then draws a vertical route marker: a top
 * segment on the first row, a bottom segment on the row at the selected index minus one, and a
 * connecting segment elsewhere, all in the line's color. Both injected services resolve lazily
 * through Koin.
 */
package com.alrofen.transit.bus.lib.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.report.makeInvisible as invisible
import app.report.show
import bus.R
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.LineSelectionView as IStopInfoInLineExtraCallbacks
import favorites.firestore.LineIndexLookup
import favorites.firestore.LineLabelBinder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import list.BaseViewHolder

class BusStopInfoInLineHolder(
    itemView: View
) : BaseViewHolder<StopInfo>(itemView), KoinComponent {

    private val spanGeneratorLazy = inject<LineLabelBinder>()

    val busLineColorsSpanGenerator
        get() = spanGeneratorLazy.value

    private val colorMapperLazy = inject<LineIndexLookup>()

    val busLineColorResourceMapper
        get() = colorMapperLazy.value

    override fun fillWithData(item: StopInfo) {
        itemView.findViewById<TextView>(R.id.busStopLabelTextView).text = item.humanId
        itemView.findViewById<TextView>(R.id.busStopDescriptionTextView).text = item.description

        busLineColorsSpanGenerator.bindLineLabels(
            itemView.context,
            item.lineIds, item.humanLineIds,
            itemView.findViewById(R.id.busStopLinesTextView)
        )

        // Without extra callbacks, only the text part is bound, and the marker views keep whatever
        // state they already had.
        if(extraCallbacks != null) {
            val lineInfo = (extraCallbacks as IStopInfoInLineExtraCallbacks).lineInfo
            val colorIndex = busLineColorResourceMapper.indexOfLine(lineInfo.id)
            // Example: selectedIndex 5 gives bottomIndex 4, so row 0 shows the top segment, row 4
            // the bottom one, and rows 1 to 3 the connecting line; rows past 4 also get the
            // connecting line.
            val bottomIndex = (extraCallbacks as IStopInfoInLineExtraCallbacks).selectedIndex - 1
            val viewEnabled = (extraCallbacks as IStopInfoInLineExtraCallbacks).isEnabled

            // First stop shows the top segment, last stop the bottom one, the rest the connecting line
            when(adapterPosition) {
                0 -> {
                    itemView.findViewById<View>(R.id.busLinePointTopColorView).show()
                    itemView.findViewById<View>(R.id.busLinkViewInLines).invisible()
                    itemView.findViewById<View>(R.id.busLinePointBottomColorView).invisible()
                }
                // Branches are tried in order, so when selectedIndex is 1, bottomIndex is 0 and
                // row 0 still takes the top-segment branch.
                bottomIndex -> {
                    itemView.findViewById<View>(R.id.busLinePointTopColorView).invisible()
                    itemView.findViewById<View>(R.id.busLinkViewInLines).invisible()
                    itemView.findViewById<View>(R.id.busLinePointBottomColorView).show()
                }
                else -> {
                    itemView.findViewById<View>(R.id.busLinePointTopColorView).invisible()
                    itemView.findViewById<View>(R.id.busLinkViewInLines).show()
                    itemView.findViewById<View>(R.id.busLinePointBottomColorView).invisible()
                }
            }

            // The point image switches between the selected and border drawables according to the
            // enabled flag from the callbacks.
            if(viewEnabled)
                itemView.findViewById<AppCompatImageView>(R.id.busPointColorImageView)
                    .setImageDrawable(AppCompatResources.getDrawable(itemView.context, R.drawable.selected_point))
            else
                itemView.findViewById<AppCompatImageView>(R.id.busPointColorImageView)
                    .setImageDrawable(AppCompatResources.getDrawable(itemView.context, R.drawable.border_point))
            // All three segments get the line's color on every bind, whether hidden or not, so
            // whichever one is shown matches the line id from the callbacks.
            itemView.findViewById<View>(R.id.busLinePointTopColorView).setBackgroundColor(ContextCompat.getColor(itemView.context, colorIndex))
            itemView.findViewById<View>(R.id.busLinePointBottomColorView).setBackgroundColor(ContextCompat.getColor(itemView.context, colorIndex))
            itemView.findViewById<View>(R.id.busLinkViewInLines).setBackgroundColor(ContextCompat.getColor(itemView.context, colorIndex))
        }
    }
}
