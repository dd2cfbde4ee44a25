/*
 * Fills one arrival row view from a BusLineTimes: the line code on a badge tinted via
 * LineIndexLookup, the destination text, and up to two formatted times. Views are found by ViewIds
 * on each call, so the row layout has to contain all four ids.
 */
package bus

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.report.hide
import app.report.makeInvisible
import app.report.show
import app.ui.ViewIds
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes
import favorites.firestore.LineIndexLookup
import favorites.firestore.TimesItemBinder

class BusTimeRowBinder(
    private val colorMapper: LineIndexLookup
):TimesItemBinder {

    override fun bindItem(view: View, item: BusLineTimes) {
        val tvLine = view.findViewById<TextView>(ViewIds.LINE)
        val tvDestino = view.findViewById<TextView>(ViewIds.DESTINATION)
        val tvTime1 = view.findViewById<TextView>(ViewIds.FIRST_TIME)
        val tvTime2 = view.findViewById<TextView>(ViewIds.SECOND_TIME)

        tvLine.text = item.lineId

        // mutate gives this view its own drawable state, so tinting one badge does not recolor
        // other views sharing the same background.
        val backgroundDrawable = tvLine.background.mutate()
        DrawableCompat.setTint(
            backgroundDrawable,
            ContextCompat.getColor(
                view.context,
                colorMapper.indexOfLine(item.lineInfo.id)
            )
        )

        // Only one trailing period is removed; for example, "Plaza." shows as "Plaza".
        if (item.destination.endsWith(".")) {
            tvDestino.text = item.destination.dropLast(1)
        } else {
            tvDestino.text = item.destination
        }

        if (item.busTimeSecondsList.isNotEmpty()) {
            tvTime1.show()
            tvTime1.text = formatSeconds(item.busTimeSecondsList[0])
        } else {
            tvTime1.makeInvisible()
        }

        if (item.busTimeSecondsList.size > 1) {
            tvTime2.show()
            tvTime2.text = formatSeconds(item.busTimeSecondsList[1])
        }  else {
            tvTime2.hide()
        }
    }

    // -1 means an unknown time, 0 means the bus is at the stop
    fun formatSeconds(seconds: Long): String {
        return when (seconds) {
            -1L -> "???"
            0L -> ">>>>"
            else -> {
                // Division truncates: 150 seconds is 2.5, shown as "2 min.", and 59 seconds shows
                // "0 min.".
                val minutes = (seconds / 60f).toLong()
                "$minutes min."
            }
        }
    }
}
