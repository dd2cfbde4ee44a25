package binders

import android.view.View
import com.alrofen.transit.telsaren.domain.entities.TelsaRenLineTimes

/**
 * Fills one stop-times row (line, destination, next two arrivals) from a TelsaRen line's times.
 */
interface LineTimesFormatter {
    fun bindView(view: View, item: TelsaRenLineTimes)
}
