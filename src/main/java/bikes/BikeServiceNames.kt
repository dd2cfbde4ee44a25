package bikes

/**
 * Koin qualifier names of the bike-share section.
 */
object BikeServiceNames {
    /** Names the String bean holding the bike-share service's display name. */
    const val BIKE_SERVICE_NAME = "BIKE_SERVICE_NAME"
}
