package app.directions

/**
 * Marker for the Places SDK set-up, bound eagerly so Places is initialized when Koin starts.
 */
interface PlacesSetup
