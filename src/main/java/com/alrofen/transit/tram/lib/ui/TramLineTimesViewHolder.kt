/*
 * Fills one list row from a TramLineTimes: the line id and destination go straight to text views,
 * and the first two entries of tramTimeSecondsList fill two time slots, each shown or cleared by
 * how many entries exist.
 */
package com.alrofen.transit.tram.lib.ui

import android.view.View
import android.widget.TextView
import app.report.hide
import app.report.makeInvisible
import app.report.show
import com.alrofen.transit.tram.mvp.domain.entities.TramLineTimes
import list.BaseViewHolder
import tramres.TramIds

class TramLineTimesViewHolder(itemView: View) : BaseViewHolder<TramLineTimes>(itemView) {

    /**
     * -1 and 0 are matched first and get fixed markers; other values are truncated to whole
     * minutes, e.g. 150 gives 150/60F = 2.5, shown as "2 min.".
     */
    fun formatTime(seconds: Long): String = when (seconds) {
        -1L -> "???"
        0L -> ">>>>"
        else -> "${(seconds / 60F).toLong()} min."
    }

    override fun fillWithData(item: TramLineTimes) {
        itemView.findViewById<TextView>(TramIds.lineId).text = item.lineId
        itemView.findViewById<TextView>(TramIds.destination).text = item.destination
        if (item.tramTimeSecondsList.isNotEmpty()) {
            itemView.findViewById<View>(TramIds.firstTime).show()
            itemView.findViewById<TextView>(TramIds.firstTime).text =
                formatTime(item.tramTimeSecondsList[0])
        } else {
            itemView.findViewById<View>(TramIds.firstTime).makeInvisible()
        }
        // The second slot needs at least two times; when absent it is cleared with hide() rather
        // than the makeInvisible() used for the first slot.
        if (item.tramTimeSecondsList.size > 1) {
            itemView.findViewById<View>(TramIds.secondTime).show()
            itemView.findViewById<TextView>(TramIds.secondTime).text =
                formatTime(item.tramTimeSecondsList[1])
        } else {
            itemView.findViewById<View>(TramIds.secondTime).hide()
        }
    }
}
