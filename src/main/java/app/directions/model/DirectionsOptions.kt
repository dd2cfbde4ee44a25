package app.directions.model

/**
 * Options of a directions request; the route preference is sent as the rp parameter.
 */
interface DirectionsOptions {
    val routePreference: String

    /** Travel modes of the directions server (rp=TRANSIT, ...). */
    enum class TravelMode : DirectionsOptions {
        TRANSIT,
        WALKING;

        override val routePreference: String
            get() = name
    }
}
