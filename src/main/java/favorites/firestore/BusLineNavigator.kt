/*
 * Implements Navigator by forwarding each call to a static start or launch helper of the matching
 * activity. It passes the held Context and, where given, the line or stop id, and keeps no other
 * state.
 */
package favorites.firestore

import android.content.Context
import com.alrofen.transit.bike.lib.ui.BikeSectionActivity
import com.alrofen.transit.bus.lib.ui.BusLineInfoMapActivity
import com.alrofen.transit.bus.lib.ui.BusSectionActivity
import com.alrofen.transit.tram.lib.ui.TramSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo.LorlazoGtfsSectionActivity
import com.alrofen.transit.bus.lib.ui.BusStopLineTimesActivity
import navigation.Navigator

/**
 * Opens the bus line map and the stop line times screens.
 */
class BusLineNavigator(
    private val context: Context,
) : Navigator {
    override fun openLineMap(lineId: String) {
        BusLineInfoMapActivity.start(context, lineId)
    }

    override fun openStopTimes(stopId: String) {
        BusStopLineTimesActivity.start(context, stopId)
    }

    override fun openTram() = TramSectionActivity.start(context)

    override fun openBus() = BusSectionActivity.start(context)

    override fun openBike() = BikeSectionActivity.launch(context)

    override fun openLorlazo() = LorlazoGtfsSectionActivity.start(context)

    /**
     * Opens the same stop line times screen as openStopTimes, so both calls behave alike for a
     * given stop id.
     */
    override fun openBusStop(stopId: String) = BusStopLineTimesActivity.start(context, stopId)
}
