package app.planner

/**
 * Name shown for an origin or destination: an address / place name, or none when it couldn't be
 * resolved.
 */
sealed class LocationName {
    data class NamedLocation(val name: String) : LocationName()

    data object UnnamedLocation : LocationName()
}
