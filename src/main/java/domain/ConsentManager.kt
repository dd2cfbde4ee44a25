package domain

import com.alrofen.gdpr.mvp.domain.ConsentInfo
import com.alrofen.gdpr.mvp.domain.ConsentInfo2
import io.reactivex.Completable
import io.reactivex.Single
import result.Result2

/**
 * Stores each user's privacy consent: app consent (usage statistics) and third-party consent
 * (personalised ads), with the time of the last change.
 */
interface ConsentManager {

    fun saveConsent(uid: String, appConsent: Boolean, thirdPartyConsent: Boolean): Completable

    fun getConsent(uid: String): Single<ConsentInfo>

    fun saveThirdPartyConsent(uid: String, thirdPartyConsent: Boolean): Completable

    fun saveAppConsent(uid: String, appConsent: Boolean): Completable

    suspend fun retrieveUserConsentData(uid: String): ConsentInfo2

    suspend fun updateThirdPartyConsent(uid: String, thirdPartyConsent: Boolean)

    suspend fun resetSendFlag(uid: String)

    /** Records that the user asked for the deletion of their data. */
    suspend fun saveTimestampWithTimeout(uid: String): Result2<Unit, String>

    suspend fun fetchThirdPartyConsent(uid: String): Boolean

    suspend fun markConsentGranted(uid: String)
}
