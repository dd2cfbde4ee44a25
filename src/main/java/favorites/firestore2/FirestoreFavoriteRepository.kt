/*
 * Stores each user's favourite stops in Firestore and exposes reading and writing them as RxJava
 * streams. Every user has one document, keyed by uid, whose single field "data" holds the whole
 * favourites list as a JSON string. Reads attach a snapshot listener to that document and parse
 * the JSON with Gson, either continuously (Observable) or for the first snapshot only (Single).
 * Adding and removing first read the list through the Single, change it in memory, and then write
 * the full list back. Saving writes a given list directly, without reading.
 */
package favorites.firestore2

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoStopFavorite
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.reflect.TypeToken
import java.util.Locale
import logging.Logger
import app.transit.data.FavoriteRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The flag picks which collection every method reads and writes, so instances built with different
 * flags see separate favourites for the same uid.
 */
class FirestoreFavoriteRepository(private val flavorPrefixEnabled: Boolean) :
    FavoriteRepository<LorlazoStopFavorite>,
    KoinComponent {
    // FirebaseFirestore is looked up in Koin on first access
    private val firestoreLazy: Lazy<FirebaseFirestore> = inject()

    /**
     * Resolving the lazy Koin value here means Firestore is first looked up when a method is
     * called, not when the repository is constructed.
     */
    private val firestore: FirebaseFirestore
        get() = firestoreLazy.value

    /**
     * A null result means the unprefixed collection name is used, so the prefix is never joined as
     * the string "null".
     */
    private fun getCollectionPrefix(): String? = if (flavorPrefixEnabled) "cercaZaragoza" else null

    /**
     * Emits the parsed list for every snapshot of the user's document until the subscription is
     * disposed, so later remote or local edits reach the subscriber.
     */
    override fun observeFavorites(uid: String): Observable<List<LorlazoStopFavorite>> {
        val firestore = firestore
        val prefix = getCollectionPrefix()
        // With a prefix, only the entity part is capitalized: "<prefix>Cercaniasstopfavorite...sCollection"
        val collectionName =
            if (prefix != null) {
                // Worked example: the simple name lowercased gives "lorlazostopfavorite", then
                // "lorlazostopfavoritesCollection", then "LorlazostopfavoritesCollection" after
                // capitalising, and finally "cercaZaragozaLorlazostopfavoritesCollection".
                prefix + "${LorlazoStopFavorite::class
                    .simpleName!!
                    .lowercase()}sCollection".replaceFirstChar { it.titlecase(Locale.ROOT) }
            } else {
                "${LorlazoStopFavorite::class.simpleName!!.lowercase()}sCollection"
            }
        // Set inside the create block when a subscriber arrives, and read by both cancel paths
        // below so the snapshot listener is removed when the stream ends.
        var registration: ListenerRegistration? = null

        return Observable
            .create<List<LorlazoStopFavorite>> { emitter ->
                registration =
                    firestore
                        .collection(collectionName)
                        .document(uid)
                        .addSnapshotListener(
                            object : EventListener<DocumentSnapshot> {
                                // Firestore passes either a snapshot or an error to this callback,
                                // and both are handled in one place.
                                override fun onEvent(
                                    value: DocumentSnapshot?,
                                    error: FirebaseFirestoreException?,
                                ) {
                                    handleResult(value, error)
                                }

                                private fun handleResult(
                                    result: DocumentSnapshot?,
                                    error: FirebaseFirestoreException?,
                                ) {
                                    // An error is checked before the snapshot, because the
                                    // snapshot is not used when an error is present.
                                    if (error != null) {
                                        Logger.error("retrieveFavoritesObservale error", error)
                                        // An UNAVAILABLE error is treated as "no favourites yet"
                                        // and emits an empty list, so the stream stays open. Any
                                        // other error code terminates it.
                                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                            Logger.debug("Data is not available because there is no local copy nor internet")
                                            emitter.onNext(emptyList())
                                        } else {
                                            emitter.onError(error)
                                        }
                                    } else {
                                        // If the document is missing, or it has no "data" field,
                                        // the method falls through to the empty-list branch
                                        // instead of failing.
                                        if (result?.exists() == true && result.data?.get("data") != null) {
                                            Logger.debug("is from cache: ${result.metadata.isFromCache}")
                                            try {
                                                // If "data" holds something other than a String, the
                                                // cast throws and the catch below reports it as a
                                                // stream error.
                                                val json = result.data?.get("data") as String
                                                // The element type is erased at runtime, so the
                                                // List<LorlazoStopFavorite> type is built
                                                // explicitly for the parser.
                                                val listType =
                                                    TypeToken
                                                        .getParameterized(
                                                            List::class.java,
                                                            LorlazoStopFavorite::class.java,
                                                        ).type
                                                // Malformed JSON makes Gson throw, and that is also
                                                // routed to onError.
                                                val items = com.google.gson.Gson().fromJson(json, listType) as List<LorlazoStopFavorite>
                                                // Each snapshot emits the whole current list, not a
                                                // diff, so subscribers can replace their state on
                                                // every item.
                                                emitter.onNext(items)
                                            } catch (e: Exception) {
                                                // After onError the Observable is terminated. Later
                                                // snapshots are not delivered, and the cancellable
                                                // removes the listener.
                                                emitter.onError(e)
                                            }
                                        } else {
                                            Logger.debug("No such documentName or dataName")
                                            emitter.onNext(emptyList())
                                        }
                                    }
                                }
                            },
                        )
                // The cancellable runs when the emitter terminates or is disposed, which detaches
                // the Firestore listener so it stops receiving snapshots.
                emitter.setCancellable { registration?.remove() }
            }.doOnDispose {
                // This is a second removal path that runs on downstream disposal. It uses the same
                // registration as the cancellable above.
                Logger.debug("removing observable registration")
                registration?.remove()
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Resolves with the first snapshot's result using the same error and parsing rules as
     * observeFavorites, except that UNAVAILABLE and a missing document both resolve to an empty
     * list.
     */
    override fun observeFavoritesSingle(uid: String): Single<List<LorlazoStopFavorite>> {
        val firestore = firestore
        val prefix = getCollectionPrefix()
        val collectionName =
            if (prefix != null) {
                prefix + "${LorlazoStopFavorite::class
                    .simpleName!!
                    .lowercase()}sCollection".replaceFirstChar { it.titlecase(Locale.ROOT) }
            } else {
                "${LorlazoStopFavorite::class.simpleName!!.lowercase()}sCollection"
            }
        // Holds the listener so that it can be removed once the Single has produced its one
        // result.
        var registration: ListenerRegistration? = null

        return Single
            .create<List<LorlazoStopFavorite>> { emitter ->
                registration =
                    firestore
                        .collection(collectionName)
                        .document(uid)
                        .addSnapshotListener(
                            object : EventListener<DocumentSnapshot> {
                                override fun onEvent(
                                    value: DocumentSnapshot?,
                                    error: FirebaseFirestoreException?,
                                ) {
                                    handleResult(value, error)
                                }

                                private fun handleResult(
                                    result: DocumentSnapshot?,
                                    error: FirebaseFirestoreException?,
                                ) {
                                    if (error != null) {
                                        Logger.error("retrieveFavoritesSingle error", error)
                                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                            Logger.debug("Data is not available because there is no local copy nor internet")
                                            // A Single can deliver only one terminal signal.
                                            // Calling onSuccess finishes it, and the emitter's
                                            // cancellable then removes the snapshot listener.
                                            emitter.onSuccess(emptyList())
                                        } else {
                                            emitter.onError(error)
                                        }
                                    } else {
                                        if (result?.exists() == true && result.data?.get("data") != null) {
                                            Logger.debug("is from cache: ${result.metadata.isFromCache}")
                                            try {
                                                val json = result.data?.get("data") as String
                                                val listType =
                                                    TypeToken
                                                        .getParameterized(
                                                            List::class.java,
                                                            LorlazoStopFavorite::class.java,
                                                        ).type
                                                val items = com.google.gson.Gson().fromJson(json, listType) as List<LorlazoStopFavorite>
                                                // Only the first parsed snapshot is delivered.
                                                // Snapshots that arrive after the Single has
                                                // finished are not passed downstream.
                                                emitter.onSuccess(items)
                                            } catch (e: Exception) {
                                                emitter.onError(e)
                                            }
                                        } else {
                                            Logger.debug("No such documentName or dataName")
                                            emitter.onSuccess(emptyList())
                                        }
                                    }
                                }
                            },
                        )
                // Removing the listener here stops the snapshot listener from outliving the single
                // result this Single needs.
                emitter.setCancellable { registration?.remove() }
            }.doOnDispose {
                Logger.debug("removing registration")
                registration?.remove()
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the current list once, drops every entry whose id equals itemId, and writes the
     * remaining list back. If no entry matches, the unchanged list is still written.
     */
    override fun removeFavorite(
        itemId: String,
        uid: String,
    ): Completable {
        val firestore = firestore
        val prefix = getCollectionPrefix()
        val collectionName =
            if (prefix != null) {
                prefix + "${LorlazoStopFavorite::class
                    .simpleName!!
                    .lowercase()}sCollection".replaceFirstChar { it.titlecase(Locale.ROOT) }
            } else {
                "${LorlazoStopFavorite::class.simpleName!!.lowercase()}sCollection"
            }
        // The write only starts after the read Single has succeeded. A read error reaches the
        // returned Completable and nothing is written.
        return observeFavoritesSingle(uid)
            .map { favorites -> favorites.filter { it.id != itemId } }
            .flatMapCompletable { newList ->
                Completable
                    .create { emitter ->
                        val favoritesJson = com.google.gson.Gson().toJson(newList)
                        // The list is stored as a JSON string under "data", which is the shape the
                        // read methods expect.
                        val data = mapOf("data" to favoritesJson)
                        // set() replaces the whole document, so the stored list is exactly
                        // newList.
                        firestore
                            .collection(collectionName)
                            .document(uid)
                            .set(data)
                            .addOnSuccessListener { emitter.onComplete() }
                            .addOnFailureListener { emitter.tryOnError(it) }
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Adds the item only if no stored favourite has the same id. In every case it rewrites the
     * document with the resulting list.
     */
    override fun addFavorite(
        item: LorlazoStopFavorite,
        uid: String,
    ): Completable {
        val firestore = firestore
        val prefix = getCollectionPrefix()
        val collectionName =
            if (prefix != null) {
                prefix + "${LorlazoStopFavorite::class
                    .simpleName!!
                    .lowercase()}sCollection".replaceFirstChar { it.titlecase(Locale.ROOT) }
            } else {
                "${LorlazoStopFavorite::class.simpleName!!.lowercase()}sCollection"
            }
        // Worked example: stored [A, B] plus new item C gives [C, A, B]. Stored [A, B] plus
        // another item with A's id stays [A, B], and the existing A keeps its fields.
        return observeFavoritesSingle(uid)
            .map { favorites ->
                val currentFavorite = favorites.find { it.id == item.id }
                // New favorites go to the front; existing ones are left in place
                favorites.toMutableList().apply {
                    // Only the id is compared, so an item whose other fields differ from the
                    // stored entry does not replace it.
                    if (currentFavorite == null) {
                        add(0, item)
                    }
                }.toList()
            }.flatMapCompletable { newList ->
                Completable
                    .create { emitter ->
                        val favoritesJson = com.google.gson.Gson().toJson(newList)
                        val data = mapOf("data" to favoritesJson)
                        firestore
                            .collection(collectionName)
                            .document(uid)
                            .set(data)
                            .addOnSuccessListener { emitter.onComplete() }
                            .addOnFailureListener { emitter.tryOnError(it) }
                    }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Overwrites the stored list with the given one without reading it first. An empty list stores
     * "[]".
     */
    override fun saveFavorites(
        favorites: List<LorlazoStopFavorite>,
        uid: String,
    ): Completable {
        val firestore = firestore
        val prefix = getCollectionPrefix()
        val collectionName =
            if (prefix != null) {
                prefix + "${LorlazoStopFavorite::class
                    .simpleName!!
                    .lowercase()}sCollection".replaceFirstChar { it.titlecase(Locale.ROOT) }
            } else {
                "${LorlazoStopFavorite::class.simpleName!!.lowercase()}sCollection"
            }
        // Completion is signalled only from the Firestore task callbacks, so subscribers are
        // notified after the write succeeds or fails.
        return Completable
            .create { emitter ->
                val favoritesJson = com.google.gson.Gson().toJson(favorites)
                val data = mapOf("data" to favoritesJson)
                // tryOnError does not forward the failure if the subscriber has already disposed,
                // which stops a late write failure from being reported as an undeliverable error.
                firestore
                    .collection(collectionName)
                    .document(uid)
                    .set(data)
                    .addOnSuccessListener { emitter.onComplete() }
                    .addOnFailureListener { emitter.tryOnError(it) }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
