package contract

/**
 * Opens the tram screens: the stop times of one stop, or the tram section.
 */
interface TramNavigator {
    fun openLineTimes(stopId: String)
    fun openSection()
}
