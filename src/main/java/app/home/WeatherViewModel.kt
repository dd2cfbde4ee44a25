/*
 * Routes home-screen actions to transport section screens: the Context given at construction is
 * passed by each of the five methods to a function on one section activity class.
 */
package app.home

import android.content.Context
import com.alrofen.transit.bike.lib.ui.BikeSectionActivity
import com.alrofen.transit.bus.lib.ui.BusSectionActivity
import com.alrofen.transit.tram.lib.ui.TramSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.lorlazo.LorlazoGtfsSectionActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.telsaren.TelsaRenSectionActivity

/**
 * Opens the transport sections from the home screen's buttons.
 */
class WeatherViewModel(
    private val context: Context
) {
    /**
     * As an expression body, this returns whatever BusSectionActivity.start returns.
     */
    fun openBus() = BusSectionActivity.start(context)

    fun openTram() = TramSectionActivity.start(context)

    /**
     * This one calls launch rather than start.
     */
    fun openBizi() = BikeSectionActivity.launch(context)

    fun openLorlazo() = LorlazoGtfsSectionActivity.start(context)

    fun openTelsaren() = TelsaRenSectionActivity.start(context)
}
