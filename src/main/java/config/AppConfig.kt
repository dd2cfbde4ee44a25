package config

/**
 * Build switches for ads: whether ads are shown at all, and whether they use the public test units.
 */
object AppConfig {
    const val ADS_ENABLED = true
    const val SHOW_TEST_ADS = false
}
