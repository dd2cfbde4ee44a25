/*
 * Fills one row of a line's stop sequence with the stop's description. When the adapter supplies
 * line selection callbacks, it also sets a route marker and a bus icon from the selected index and
 * an enabled flag. The row's adapter position decides which one of the start, middle and end
 * markers shows. Without callbacks only the text is set, and the markers and icon keep their
 * existing state.
 */
package com.alrofen.transit.tram.lib.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.LineSelectionView as IStopInfoInLineExtraCallbacks
import com.alrofen.transit.tram.R
import app.report.makeInvisible
import app.report.show
import androidx.appcompat.content.res.AppCompatResources
import list.BaseViewHolder

class TramStopInfoInLineHolder(itemView: View) :
    BaseViewHolder<StopInfo>(itemView) {

    override fun fillWithData(item: StopInfo) {
        itemView.findViewById<TextView>(R.id.stop_tv).text = item.description
        if (extraCallbacks != null) {
            // The end marker goes on the row just before the selected index; for selectedIndex 5
            // that is row 4.
            val lastPosition = (extraCallbacks as IStopInfoInLineExtraCallbacks).selectedIndex - 1
            val isEnabled = (extraCallbacks as IStopInfoInLineExtraCallbacks).isEnabled

            // Position 0 is matched first, so with selectedIndex 1, where lastPosition is also 0,
            // the first row shows the start marker rather than the end one.
            when (adapterPosition) {
                0 -> {
                    itemView.findViewById<View>(R.id.start_stop_iv).show()
                    itemView.findViewById<View>(R.id.middle_stop_iv).makeInvisible()
                    itemView.findViewById<View>(R.id.end_stop_iv).makeInvisible()
                }
                lastPosition -> {
                    itemView.findViewById<View>(R.id.start_stop_iv).makeInvisible()
                    itemView.findViewById<View>(R.id.middle_stop_iv).makeInvisible()
                    itemView.findViewById<View>(R.id.end_stop_iv).show()
                }
                else -> {
                    itemView.findViewById<View>(R.id.start_stop_iv).makeInvisible()
                    itemView.findViewById<View>(R.id.middle_stop_iv).show()
                    itemView.findViewById<View>(R.id.end_stop_iv).makeInvisible()
                }
            }
            when {
                // The two branches cover both values of isEnabled: the coloured icon when enabled,
                // the grey one otherwise.
                isEnabled -> {
                    itemView.findViewById<AppCompatImageView>(R.id.avtobus_ic).apply {
                        setImageDrawable(
                            AppCompatResources.getDrawable(
                                itemView.context,
                                R.drawable.avtobus,
                            ),
                        )
                    }
                }
                !isEnabled -> {
                    itemView.findViewById<AppCompatImageView>(R.id.avtobus_ic).apply {
                        setImageDrawable(
                            AppCompatResources.getDrawable(
                                itemView.context,
                                R.drawable.avtobus_grey,
                            ),
                        )
                    }
                }
            }
        }
    }
}
