/*
 * Stores and reads per-user consent flags in Firestore, one document per uid, through both RxJava
 * and coroutine APIs. Writes merge the fields "ac", "tpc", "d" and "ssnd" into the document, so
 * fields a call does not name keep their stored values. The Rx methods wrap Firestore task
 * callbacks in Completable or Single emitters, subscribe on the io scheduler and deliver on the
 * main thread. The suspend methods switch to Dispatchers.IO; their reads fall back to defaults
 * when Firestore reports an error. A separate collection receives a deletion timestamp under a
 * ten-second timeout.
 */
package consent

import android.content.Context
import com.alrofen.gdpr.mvp.domain.ConsentInfo
import com.alrofen.gdpr.mvp.domain.ConsentInfo2
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import domain.ConsentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger
import app.report.formatDateTime
import result.Err
import result.Ok
import result.Result2
import app.transit.data.TimeProvider
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A [ConsentManager] implementation that uses the FirebaseFirestore database.
 */
class FirestoreConsentRepository constructor(
    private val timeProvider: TimeProvider,
    private val db: FirebaseFirestore,
    private val context: Context,
) : ConsentManager {

    interface ConsentObserver

    var observer: ConsentObserver? = null

    private fun getDb(): FirebaseFirestore = db

    private fun getTimeProvider(): TimeProvider = timeProvider

    /**
     * Documents in this collection are keyed by user uid, and every consent read and write except
     * saveTimestampWithTimeout targets it.
     */
    open fun getCollectionName(): String = "gdprCollection"
    open fun getDeletedUserCollectionName(): String = "gdprDeletedUserCollection" // Stores information about deleted users.

    /**
     * tryOnError is used so that a failure arriving after the subscriber has disposed is dropped
     * instead of reaching the global RxJava error handler.
     */
    private fun writeFullConsent(appConsent:Boolean,thirdPartyConsent: Boolean, uid: String, emitter: CompletableEmitter) {
        // "d" is rewritten on every consent write, so it records the time of the latest change
        // rather than of the first grant.
        val dataMap = hashMapOf("ac" to appConsent, //app consent
                "tpc" to  thirdPartyConsent, //third party consent
                "d" to (getTimeProvider().getNow().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")))
        getDb().collection(getCollectionName()).document(uid).set(dataMap,SetOptions.merge())
            .addOnSuccessListener { emitter.onComplete() }
            .addOnFailureListener { emitter.tryOnError(it) }
    }

    /**
     * Only "tpc" and "d" are written, so with the merge option a stored "ac" survives.
     */
    private fun writeThirdPartyConsent(thirdPartyConsent: Boolean, uid: String, emitter: CompletableEmitter) {
        val dataMap = hashMapOf(
                "tpc" to  thirdPartyConsent, //third party consent
                "d" to (getTimeProvider().getNow().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")))
        getDb().collection(getCollectionName()).document(uid).set(dataMap,SetOptions.merge())
            .addOnSuccessListener { emitter.onComplete() }
            .addOnFailureListener { emitter.tryOnError(it) }
    }

    /**
     * Only "ac" and "d" are written, so with the merge option a stored "tpc" survives.
     */
    private fun writeAppConsent(appConsent: Boolean, uid: String, emitter: CompletableEmitter) {
        val dataMap = hashMapOf("ac" to appConsent,
                "d" to (getTimeProvider().getNow().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ")))
        getDb().collection(getCollectionName()).document(uid).set(dataMap,SetOptions.merge())
            .addOnSuccessListener { emitter.onComplete() }
            .addOnFailureListener { emitter.tryOnError(it) }
    }

    /**
     * The listener stays registered until the returned registration is removed, but the Single
     * accepts only its first result, so later snapshots do not reach the subscriber.
     */
    private fun observeConsentSnapshot(uid: String, emitter: SingleEmitter<ConsentInfo>): ListenerRegistration {
        return getDb().collection(getCollectionName()).document(uid)
            .addSnapshotListener { documentSnapshot: DocumentSnapshot?, e: FirebaseFirestoreException? ->
                handleConsentSnapshot(emitter, documentSnapshot, e)
            }
    }

    private fun handleConsentSnapshot(
        emitter: SingleEmitter<ConsentInfo>,
        documentSnapshot: DocumentSnapshot?,
        e: FirebaseFirestoreException?
    ) {
        // A listener error is forwarded as is, before the snapshot is inspected.
        if (e != null) {
            emitter.onError(e)
        } else if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data != null) {
            try {
                // The casts fail when a field is missing or has another type. For example, a
                // document written only by saveThirdPartyConsent has no "ac", so this line throws
                // and the catch block turns it into onError.
                val ac: Boolean = documentSnapshot.data?.get("ac") as Boolean
                val tpc: Boolean = documentSnapshot.data?.get("tpc") as Boolean
                val d: String = documentSnapshot.data?.get("d") as String

                emitter.onSuccess(ConsentInfo(ac, tpc, d))
            } catch (e: kotlin.Exception) {
                emitter.onError(e)//propagate exception to the caller.
            }

        } else {
            // A missing document is reported as an error here, while retrieveUserConsentData
            // returns defaults in the same case.
            val exception = IllegalStateException("Shouldn't query non existing consent")
            Logger.error("No such documentName or dataName", exception)
            emitter.onError(exception)
        }
    }

    private fun removeListener(registration: ListenerRegistration?) {
        registration?.remove()
    }

    /**
     * Completable.create runs on the io scheduler, but Firestore task listeners added without an
     * executor run on the main thread.
     */
    override fun saveConsent(uid: String, appConsent:Boolean, thirdPartyConsent: Boolean): Completable {
        return Completable.create({ emitter: CompletableEmitter ->
            writeFullConsent(appConsent,thirdPartyConsent, uid, emitter)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getConsent(uid: String): Single<ConsentInfo> {

        // The registration is held in a variable outside the lambda so that both the cancel hook
        // and doOnDispose can reach it. The safe call in removeListener covers disposal before any
        // listener exists.
        var registration: ListenerRegistration? = null

        return Single.create<ConsentInfo>({ emitter ->
            registration = observeConsentSnapshot(uid, emitter)
            emitter.setCancellable { removeListener(registration) }
        })
            .doOnDispose({ removeListener(registration) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    override fun saveThirdPartyConsent(uid: String, thirdPartyConsent: Boolean): Completable {
        return Completable.create({ emitter: CompletableEmitter ->
            writeThirdPartyConsent(thirdPartyConsent, uid, emitter)

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun saveAppConsent(uid: String, appConsent: Boolean): Completable {
        return Completable.create({ emitter: CompletableEmitter ->
            writeAppConsent(appConsent, uid, emitter)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Callers get tpc false and the 1970 timestamp when the document is missing or the read throws
     * FirebaseFirestoreException. Other exceptions, such as a ClassCastException from a
     * non-Boolean "tpc", still propagate.
     */
    override suspend fun retrieveUserConsentData(uid: String): ConsentInfo2 {
        return withContext(Dispatchers.IO) {
            var thirdPartyConsentGranted = false  // Default to false
            var consentUpdatedAt = "1970-01-01T00:00:00+00:00" // Default to 01-01-1970
            var consentInfo2 = ConsentInfo2(thirdPartyConsentGranted, consentUpdatedAt)

            try {
                val documentSnapshot = getDb().collection(getCollectionName()).document(uid).get().await()

                if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data != null) {
                    // Each field falls back on its own, so a document with "tpc" but no "d"
                    // returns the stored flag together with the default date.
                    thirdPartyConsentGranted = documentSnapshot.data?.get("tpc") as Boolean? ?: false
                    consentUpdatedAt = documentSnapshot.data?.get("d") as String? ?: "1970-01-01T00:00:00+00:00"
                    consentInfo2 = ConsentInfo2(thirdPartyConsentGranted, consentUpdatedAt)
                }
            } catch (exception: FirebaseFirestoreException) {
                Logger.error("retrieveUserConsentData " + exception.localizedMessage, exception)
            }
            consentInfo2
        }
    }

    /**
     * The set task is not awaited, so this returns once the write is issued, and its outcome is
     * not reported to the caller.
     */
    override suspend fun updateThirdPartyConsent(uid: String, thirdPartyConsent: Boolean) {
        return withContext(Dispatchers.IO) {
            val dataMap = hashMapOf(
                "tpc" to thirdPartyConsent, // third party consent
                "d" to (getTimeProvider().getNow().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ"))
            )

            getDb().collection(getCollectionName()).document(uid).set(dataMap, SetOptions.merge())
        }
    }

    /**
     * Only "ssnd" is written. Consent flags and "d" are left unchanged, and the task is not
     * awaited.
     */
    override suspend fun resetSendFlag(uid: String){
        return withContext(Dispatchers.IO) {
            val dataMap = mapOf(
                "ssnd" to false
            )
            getDb().collection(getCollectionName()).document(uid).set(dataMap, SetOptions.merge())
        }
    }

    override suspend fun saveTimestampWithTimeout(uid: String) : Result2<Unit, String> {
        return withContext(Dispatchers.IO) {
            // This timestamp comes from currentInstant() rather than from the formatted getNow()
            // string that the consent writes use.
            val dataMap = mapOf("d" to getTimeProvider().currentInstant().toString())
            try {
                // After 10000 ms withTimeout throws TimeoutCancellationException. Like a Firestore
                // failure, it is caught below and returned as Err with its message.
                withTimeout(10000L) {
                    // set without SetOptions.merge replaces any existing document for this uid in
                    // the deleted-user collection.
                    getDb().collection(getDeletedUserCollectionName()).document(uid).set(dataMap).await()
                }
                Ok(Unit)
            } catch (e: Exception) {
                Err(e.localizedMessage)
            }
        }
    }

    override suspend fun fetchThirdPartyConsent(uid: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // The cache is read first. When the document is not cached, the read throws
                // FirebaseFirestoreException, which is logged before the server read.
                val cachedSnapshot = getDb().collection(getCollectionName())
                    .document(uid)
                    .get(Source.CACHE)
                    .await()

                // A cached document without a Boolean "tpc" falls through to the server read
                // instead of returning.
                if (cachedSnapshot.exists()) {
                    val thirdPartyConsent = cachedSnapshot.data?.get("tpc") as Boolean?
                    if (thirdPartyConsent != null) {
                        Logger.info("Gdpr thirdPartyConsent from cache: $thirdPartyConsent")
                        return@withContext thirdPartyConsent
                    }
                }
            } catch (exception: FirebaseFirestoreException) {
                Logger.error("Failed getting data from Cache", exception)
            }

            try {
                val serverSnapshot = getDb().collection(getCollectionName())
                    .document(uid)
                    .get(Source.SERVER)
                    .await()

                if (serverSnapshot.exists()) {
                    val thirdPartyConsent = serverSnapshot.data?.get("tpc") as Boolean?
                    if (thirdPartyConsent != null) {
                        Logger.info("Gdpr thirdPartyConsent from server: $thirdPartyConsent")
                        return@withContext thirdPartyConsent
                    }
                }
            } catch (exception: FirebaseFirestoreException) {
                Logger.error("Failed getting data from Server", exception)
            }

            // false is returned when neither source yields a "tpc" value, for example when the
            // document exists on neither.
            return@withContext false
        }
    }
    override suspend fun markConsentGranted(uid: String) {
        withContext(Dispatchers.IO) {
            // One merge write sets all three fields together, so a granted consent always carries
            // a reset send flag and a fresh timestamp.
            val dataMap = hashMapOf(
                "ssnd" to false, // Sent Flag is reset.
                "tpc" to true, // Gdpr User Consent is granted.
                "d" to (getTimeProvider().getNow().formatDateTime("yyyy-MM-dd'T'HH:mm:ssZZ"))
            )
            getDb().collection(getCollectionName()).document(uid).set(dataMap, SetOptions.merge())
        }
    }

}
