package navigation

/**
 * Opens the bus screens: a line's map and a stop's line times.
 */
interface Navigator {
    fun openLineMap(lineId: String)
    fun openStopTimes(stopId: String)
}
