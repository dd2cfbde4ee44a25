package binders

import android.content.Context
import android.widget.RemoteViews
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes

/**
 * Fills one widget row (line, destination, first arrival) from a TelsaRen line's times.
 */
interface WidgetUpdater {
    fun updateWidget(context: Context, views: RemoteViews, item: TelsaRenLineTimes)
}
