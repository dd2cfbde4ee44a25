package navigation

/**
 * Opens the bus screens: a line's map and a stop's line times; and, for deep links, the tram, bus,
 * bike and rail sections and a bus stop.
 */
interface Navigator {
    fun openLineMap(lineId: String)
    fun openStopTimes(stopId: String)
    fun openTram()
    fun openBus()
    fun openBike()
    fun openLorlazo()
    fun openBusStop(stopId: String)
}
