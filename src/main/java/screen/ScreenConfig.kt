package screen

/**
 * Where a screen stands: a section's own screens are second-level ones, opened over the main screen.
 */
class ScreenConfig {
    enum class Level { SECOND_LEVEL }
}
