/*
 * Fills one list row for a TelsaRenLineTimes: the line number on a badge tinted with the color
 * from the mapper, the destination, and up to two arrival times formatted by formatArrival. The
 * number of times the item holds decides which time views are shown, and entries after the second
 * are not displayed.
 */
package app.telsaren.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import app.report.hide
import app.report.makeInvisible
import app.report.show
import app.transit.data.TimeProvider
import layout.ViewIds
import binders.FavoriteStore
import binders.LineTimesFormatter
import org.joda.time.format.DateTimeFormat

class TelsaRenTimesBinder(
    private val colorMapper: FavoriteStore,
    private val timeProvider: TimeProvider
) : LineTimesFormatter {

    override fun bindView(view: View, item: TelsaRenLineTimes) {
        val lineView = view.findViewById<TextView>(ViewIds.lineNumber)
        val destinationView = view.findViewById<TextView>(ViewIds.destination)
        val firstTimeView = view.findViewById<TextView>(ViewIds.firstTime)
        val secondTimeView = view.findViewById<TextView>(ViewIds.secondTime)

        lineView.text = item.lineId
        val lineColor = ContextCompat.getColor(
            view.context,
            colorMapper.colorIdForLine(item.lineId)
        )
        // mutate gives this view its own drawable, so tinting it does not change other views that
        // share the same background resource.
        DrawableCompat.setTint(lineView.background.mutate(), lineColor)

        destinationView.text = item.destination

        val times = item.busTimeSecondsList
        when {
            times.isEmpty() -> {
                firstTimeView.makeInvisible()
                secondTimeView.hide()
            }
            times.size == 1 -> {
                firstTimeView.show()
                firstTimeView.text = formatArrival(times[0])
                secondTimeView.hide()
            }
            else -> {
                firstTimeView.show()
                firstTimeView.text = formatArrival(times[0])
                secondTimeView.show()
                secondTimeView.text = formatArrival(times[1])
            }
        }
    }

    /**
     * -1 gives "???"; up to 30 s, other negatives included, gives ">>>>"; 31 to 60 gives "1 min.";
     * below 1200 gives whole minutes, so 125 gives "2 min."; from 1200 on it gives the clock time
     * of now plus the wait, so 1500 at 14:00 gives "14:25".
     */
    fun formatArrival(arrivalInSeconds: Long): String {
        val text = when {
            arrivalInSeconds == -1L -> "???"
            arrivalInSeconds <= 30L -> ">>>>"
            arrivalInSeconds <= 60L -> "1 min."
            arrivalInSeconds < 1200L -> "${arrivalInSeconds / 60} min."
            else -> {
                val arrivalTime = timeProvider.getNow()
                    .plusSeconds(arrivalInSeconds.toInt())
                DateTimeFormat.forPattern("HH:mm").print(arrivalTime)
            }
        }
        return text
    }
}
