/*
 * Fills one widget row with the line, the destination and a short label for the first arrival, all
 * in the line's color. The item must hold at least one arrival, since index 0 is read without a
 * check.
 */
package app.telsaren.ui

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes
import widget.LineRowIds
import binders.FavoriteStore
import binders.WidgetUpdater

class TelsaRenWidgetUpdater(
    private val colorMapper: FavoriteStore
) : WidgetUpdater {

    override fun updateWidget(context: Context, views: RemoteViews, item: TelsaRenLineTimes) {
        val realtimeTime = item.busTimeSecondsList[0].toInt()
        val minutes = realtimeTime / 60

        views.setTextViewText(LineRowIds.lineNumber, item.lineId)
        views.setTextViewText(LineRowIds.destination, item.destination)

        // Traced: -1 gives "???"; 45 s or -30 s give ">>>"; 3600 gives "60"; 4000 gives "+1h ";
        // 11000 gives "+3h ".
        val timeText = when {
            realtimeTime == -1 -> "???"
            minutes <= 0 -> ">>>"
            minutes <= 60 -> minutes.toString()
            minutes < 120 -> "+1h "
            minutes < 180 -> "+2h "
            else -> "+3h "
        }

        // The unit label is only shown next to a plain minute count
        val isActive = !timeText.contains(">") && !timeText.contains("h") && !timeText.contains("?")
        views.setViewVisibility(LineRowIds.minutesUnit, if (isActive) View.VISIBLE else View.GONE)

        views.setTextViewText(LineRowIds.time, timeText)

        val color = ContextCompat.getColor(
            context,
            colorMapper.colorIdForLine(item.lineId)
        )
        // The same resolved color is applied to all four text views of the row.
        views.setTextColor(LineRowIds.lineNumber, color)
        views.setTextColor(LineRowIds.destination, color)
        views.setTextColor(LineRowIds.minutesUnit, color)
        views.setTextColor(LineRowIds.time, color)
    }
}
