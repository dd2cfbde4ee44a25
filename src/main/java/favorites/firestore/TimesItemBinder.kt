package favorites.firestore

import android.view.View
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes

/** Binds a [BusLineTimes] item into its row view. */
interface TimesItemBinder {
    /**
     * Only the view and the item are passed. No position or context is given.
     */
    fun bindItem(view: View, item: BusLineTimes)
}
