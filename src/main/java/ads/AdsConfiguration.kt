/*
 * Holds the ad display settings: whether ads show, test mode, personalization.
 */
package ads

data class AdsConfiguration(
    val showAds: Boolean,
    private val testMode: Boolean,
    private val showPersonalized: Boolean,
) {
}
