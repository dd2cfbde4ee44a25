/*
 * Implements TramNavigator by starting tram screens from the given Context: the line times screen
 * for one stop id, or the tram section screen.
 */
package app.favorites2

import android.content.Context
import com.alrofen.transit.tram.lib.ui.TramSectionActivity
import com.alrofen.transit.tram.lib.ui.TramStopLineTimesActivity
import contract.TramNavigator

internal class TramActivityNavigator(private val context: Context) : TramNavigator {

    override fun openLineTimes(stopId: String) {
        TramStopLineTimesActivity.start(context, stopId)
    }

    override fun openSection() {
        TramSectionActivity.start(context)
    }
}
