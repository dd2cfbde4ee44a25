/*
 * Decides whether ads are shown and builds an AdsConfiguration from that decision, the test-ads
 * flag and third-party consent. shouldShowAds starts the premium lookup in parallel, then checks
 * the global ads switch and a cached result before it awaits the lookup. getAdsConfig runs
 * shouldShowAds alongside a single wait for sign-in, then fetches consent for the signed-in user's
 * uid.
 */
package ads2

import ads.AdsConfiguration
import adsconfig.AdsConfigurationProvider
import app.transit.data.Authenticator
import config.AppConfig
import domain.ConsentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.Logger
import purchases.PurchaseRepository
import result.Ok

class AdsConfigProvider(
    private val authenticator: Authenticator,
    private val gdprProvider: ConsentManager,
    private val purchasesProvider: PurchaseRepository
) : AdsConfigurationProvider {

    /**
     * It is only ever assigned false, after an Ok premium result, and once false every later call
     * returns false without awaiting the lookup.
     */
    private var cachedPremium: Boolean? = null

    override suspend fun shouldShowAds(): Boolean = withContext(Dispatchers.Default) {
        // The lookup starts before the checks so it overlaps them; withContext still waits for
        // this child even when an early return skips the await.
        val isPremiumDef = async { purchasesProvider.isPremium() }
        if (!AppConfig.ADS_ENABLED) {
            Logger.debug("shoudShowAds false: Ads are not enabled")
            return@withContext false
        }
        if (cachedPremium == false) {
            Logger.debug("shouldShowAds false: cached Premium User")
            return@withContext false
        }

        val isPremium = isPremiumDef.await()
        // A non-Ok result counts as not premium, so a failed lookup leaves ads on.
        if (isPremium is Ok && isPremium.value) {
            cachedPremium = false
            return@withContext false
        }
        return@withContext true
    }

    override suspend fun getAdsConfig(): AdsConfiguration = withContext(Dispatchers.Default) {
        // Started before the sign-in wait so the ad decision is computed during the delay.
        val shouldShowDef = async { shouldShowAds() }
        if (!authenticator.isSignedIn()) {
            // A single 2000 ms pause gives sign-in time to finish; it is not polled again.
            delay(2000)
        }

        if (!authenticator.isSignedIn()) {
            // With no signed-in user there is no uid to fetch consent for, so consent is reported
            // false.
            return@withContext AdsConfiguration(
                shouldShowDef.await(),
                AppConfig.SHOW_TEST_ADS,
                false
            )
        }
        val consentDef = async {
            gdprProvider.fetchThirdPartyConsent(authenticator.getUid())
        }

        AdsConfiguration(
            shouldShowDef.await(),
            AppConfig.SHOW_TEST_ADS,
            consentDef.await()
        )
    }

    companion object
}
