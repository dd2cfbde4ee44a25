package favorites.firestore

import android.content.Context
import com.alrofen.transit.bus.lib.ui.BusLineInfoMapActivity
import com.alrofen.transit.bus.lib.ui.BusStopLineTimesActivity
import navigation.Navigator

/**
 * Opens the bus line map and the stop line times screens.
 */
class BusLineNavigator(
    private val context: Context,
) : Navigator {
    /**
     * Both screens start from the context given at construction, never from a caller's context.
     */
    override fun openLineMap(lineId: String) {
        BusLineInfoMapActivity.start(context, lineId)
    }

    override fun openStopTimes(stopId: String) {
        BusStopLineTimesActivity.start(context, stopId)
    }
}
