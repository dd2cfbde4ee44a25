package app.directions.model

/**
 * An entry of the tm parameter of a directions request, sent by name.
 */
data class Waypoint(val name: String)
