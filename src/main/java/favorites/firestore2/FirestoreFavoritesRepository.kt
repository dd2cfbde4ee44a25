/*
 * Stores and streams each user's favorites list in Cloud Firestore, with one document per uid that
 * holds the whole list as a Gson JSON string in a single "data" field. Every method first builds
 * the collection name from the LorlazoScheduledFavorite class name and the optional flavor prefix.
 * It then returns an RxJava stream that subscribes on io and delivers on the Android main thread.
 * Reads attach a snapshot listener that turns a missing document or field into an empty list.
 * addFavorite and removeFavorite read the list once that way, change it in memory, and overwrite
 * the document with set, as saveFavorites does directly without a read.
 */
package favorites.firestore2

import com.google.gson.Gson
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledFavorite
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.reflect.TypeToken
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.transit.data.FavoriteRepository
import java.lang.reflect.Type
import java.util.Locale
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * useFlavorPrefix chooses between two separate collections for the same data, so instances built
 * with different flags read and write different documents even for the same uid.
 */
class FirestoreFavoritesRepository(
    private val useFlavorPrefix: Boolean
) : FavoriteRepository<LorlazoScheduledFavorite>, KoinComponent {
    /**
     * inject() only yields a Lazy, so Firestore is resolved from Koin on the first read of value
     * inside a method, on the caller's thread, before any scheduler applies.
     */
    private val firestore: Lazy<FirebaseFirestore>
    /**
     * The null result is what selects the unprefixed collection name in every method below.
     */
    private fun getFlavorPrefix(): String? {
        return if (useFlavorPrefix) {
            "cercaZaragoza"
        } else {
            null
        }
    }

    init {
        firestore = inject()
    }

    /**
     * Emits the decoded list for the first snapshot and again on each later change, until the
     * subscriber disposes or onError ends the stream. UNAVAILABLE errors emit an empty list, while
     * other Firestore errors and decoding failures end the stream.
     */
    override fun observeFavorites(uid: String): Observable<List<LorlazoScheduledFavorite>> {
        val mfirestore = firestore.value
        val mCollectionPrefix = getFlavorPrefix()

        // Collection name comes from the class name. Without a prefix it is
        // "lorlazoScheduledFavoritesCollection"; with the prefix it is
        // "cercaZaragozaLorlazoScheduledFavoritesCollection". Renaming the class changes which
        // collection is read and written.
        val mCollection = if (mCollectionPrefix != null) {
            // The !! relies on the class having a simple name. Lowering the first letter and then
            // raising it again after the prefix puts a capital at the join between prefix and
            // name.
            val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) }
                .plus("sCollection")
            mCollectionPrefix + collectionNameTmp
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        } else {
            (LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) })
                .plus("sCollection")
        }
        // This is declared outside create so that both the cancellable and doOnDispose can reach
        // the listener assigned inside the block. It stays null until a subscriber runs that
        // block.
        var registrationFavorites: ListenerRegistration? = null
        val favoritesObservable: Observable<List<LorlazoScheduledFavorite>> = Observable.create<List<LorlazoScheduledFavorite>> {
            // Each subscription attaches its own listener to the document named by uid, so two
            // subscribers hold two listeners.
            registrationFavorites = mfirestore.collection(mCollection).document(uid)
                .addSnapshotListener { documentSnapshot, error ->
                    if (error != null) {
                        Logger.error("retrieveFavoritesObservale error", error)
                        // Only UNAVAILABLE becomes an empty list; every other error code ends the
                        // stream with onError.
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.info("Data is not available because there is no local copy nor internet")
                            it.onNext(emptyList())
                        } else {
                            it.onError(error)
                        }
                        return@addSnapshotListener
                    }
                    // Three cases give an empty list instead of an error: no snapshot, a document
                    // that does not exist yet, or a document without the data field. For example,
                    // a uid that was never saved emits [] once.
                    if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data
                            ?.get("data") != null
                    ) {
                        // isFromCache is only logged, and cached and server snapshots are emitted
                        // alike, so a subscriber may get a cached list and then a server list.
                        Logger.info("is from cache: ${documentSnapshot.metadata.isFromCache}")
                        try {
                            // A data field that is not a String throws ClassCastException here,
                            // and malformed JSON makes Gson throw; both reach the catch and end
                            // the stream.
                            val json = documentSnapshot.data?.get("data") as String
                            // The element type is erased at runtime, so the full
                            // List<LorlazoScheduledFavorite> type is built explicitly and passed
                            // with the json.
                            val listType: Type = TypeToken.getParameterized(
                                List::class.java,
                                LorlazoScheduledFavorite::class.java
                            ).type
                            val scheduledItemArrayList = Gson()
                                .fromJson<List<LorlazoScheduledFavorite>>(json, listType)
                            it.onNext(scheduledItemArrayList)
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    } else {
                        Logger.info("No such documentName or dataName")
                        it.onNext(emptyList())
                    }
                }
            // The emitter runs this cancellable when it is disposed or terminated by onError,
            // which removes the listener; onNext leaves the listener attached.
            it.setCancellable { registrationFavorites?.remove() }
        }
            // this is called when observable is unsubscribed
            .doOnDispose {
                Logger.info("removing observable registration")
                registrationFavorites?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Nothing is attached until subscription. subscribeOn(io) moves only the create block, and
        // observeOn hands every emission to the main thread.
        return favoritesObservable
    }

    /**
     * Performs the same read as a Single, so only the first snapshot counts. The Single emitter
     * disposes itself on onSuccess or onError, which runs the cancellable and removes the
     * listener, so later changes are not delivered.
     */
    override fun observeFavoritesSingle(uid: String): Single<List<LorlazoScheduledFavorite>> {
        val mfirestore = firestore.value
        val mCollectionPrefix = getFlavorPrefix()

        val mCollection = if (mCollectionPrefix != null) {
            val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) }
                .plus("sCollection")
            mCollectionPrefix + collectionNameTmp
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        } else {
            (LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) })
                .plus("sCollection")
        }
        var registrationFavorites: ListenerRegistration? = null
        val favoritesSingle: Single<List<LorlazoScheduledFavorite>> = Single.create<List<LorlazoScheduledFavorite>> {
            registrationFavorites = mfirestore.collection(mCollection).document(uid)
                .addSnapshotListener { documentSnapshot, error ->
                    if (error != null) {
                        Logger.error("retrieveFavoritesSingle error", error)
                        // UNAVAILABLE still yields an empty list here, unlike the reads inside
                        // removeFavorite and addFavorite, which fail instead.
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.info("Data is not available because there is no local copy nor internet")
                            it.onSuccess(emptyList())
                        } else {
                            it.onError(error)
                        }
                        return@addSnapshotListener
                    }
                    if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data
                            ?.get("data") != null
                    ) {
                        Logger.info("is from cache: ${documentSnapshot.metadata.isFromCache}")
                        try {
                            val json = documentSnapshot.data?.get("data") as String
                            val listType: Type = TypeToken.getParameterized(
                                List::class.java,
                                LorlazoScheduledFavorite::class.java
                            ).type
                            val scheduledItemArrayList = Gson()
                                .fromJson<List<LorlazoScheduledFavorite>>(json, listType)
                            it.onSuccess(scheduledItemArrayList)
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    } else {
                        Logger.info("No such documentName or dataName")
                        it.onSuccess(emptyList())
                    }
                }
            // Without this the listener would keep running after the single value had been
            // delivered.
            it.setCancellable { registrationFavorites?.remove() }
        }
            // this is called when observable is unsubscribed
            .doOnDispose {
                Logger.info("removing registration")
                registrationFavorites?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return favoritesSingle
    }

    /**
     * Reads the stored list once, drops every entry whose id equals itemId, and overwrites the
     * document with what remains. For example, stored [A(id 1), B(id 2), C(id 2)] with itemId "2"
     * writes [A], and an unknown itemId writes the same list back.
     */
    override fun removeFavorite(itemId: String, uid: String): Completable {
        val mfirestore = firestore.value
        val mCollectionPrefix = getFlavorPrefix()

        val mCollection = if (mCollectionPrefix != null) {
            val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) }
                .plus("sCollection")
            mCollectionPrefix + collectionNameTmp
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        } else {
            (LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) })
                .plus("sCollection")
        }
        var registrationFavorites: ListenerRegistration? = null
        // This read finishes after the first snapshot, so the set below does not come back through
        // it as a second emission.
        val favoritesSingle: Single<List<LorlazoScheduledFavorite>> = Single.create<List<LorlazoScheduledFavorite>> {
            registrationFavorites = mfirestore.collection(mCollection).document(uid)
                .addSnapshotListener { documentSnapshot, error ->
                    if (error != null) {
                        Logger.error("retrieveFavoritesSingle error", error)
                        // UNAVAILABLE is an error here as well, so offline with no cache the
                        // Completable fails before any write instead of storing an empty list over
                        // the saved one.
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.info("Data is not available because there is no local copy nor internet")
                            it.onError(error)
                        } else {
                            it.onError(error)
                        }
                        return@addSnapshotListener
                    }
                    if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data
                            ?.get("data") != null
                    ) {
                        Logger.info("is from cache: ${documentSnapshot.metadata.isFromCache}")
                        try {
                            val json = documentSnapshot.data?.get("data") as String
                            val listType: Type = TypeToken.getParameterized(
                                List::class.java,
                                LorlazoScheduledFavorite::class.java
                            ).type
                            val scheduledItemArrayList = Gson()
                                .fromJson<List<LorlazoScheduledFavorite>>(json, listType)
                            it.onSuccess(scheduledItemArrayList)
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    } else {
                        Logger.info("No such documentName or dataName")
                        // An absent document counts as an empty list, so the write below still
                        // runs and creates the document holding [].
                        it.onSuccess(emptyList())
                    }
                }
            it.setCancellable { registrationFavorites?.remove() }
        }
            // this is called when observable is unsubscribed
            .doOnDispose {
                Logger.info("removing registration")
                registrationFavorites?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // flatMapCompletable subscribes to the write only after the read succeeds, so a read error
        // skips the write and reaches the caller.
        return favoritesSingle.map { favorites ->
            favorites.filter { it.id != itemId }
        }.flatMapCompletable { newList ->
                val mCollection = if (mCollectionPrefix != null) {
                    // This mCollection shadows the outer one and is computed from the same inputs,
                    // so it comes out identical.
                    val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                        .replaceFirstChar { it.lowercase(Locale.ROOT) }
                        .plus("sCollection")
                    mCollectionPrefix + collectionNameTmp
                        .replaceFirstChar { it.uppercase(Locale.ROOT) }
                } else {
                    (LorlazoScheduledFavorite::class.simpleName!!
                        .replaceFirstChar { it.lowercase(Locale.ROOT) })
                        .plus("sCollection")
                }
                // Wrapping the write defers set until flatMapCompletable subscribes. tryOnError
                // drops a failure that arrives after disposal instead of passing it to RxJava's
                // global error handler.
                Completable.create {
                    val firestoreData: MutableMap<String, Any> = mutableMapOf()
                    val json = Gson().toJson(newList)
                    // set replaces the whole document, so after this write it holds only the full
                    // list under data, the shape the readers check for.
                    firestoreData["data"] = json
                    // onComplete is signaled once the task of the x call succeeds.
                    mfirestore.collection(mCollection).document(uid).set(firestoreData)
                        .addOnSuccessListener { _ -> it.onComplete() }
                        .addOnFailureListener { e -> it.tryOnError(e) }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Overwrites the document with exactly the given list and reads nothing first. An empty list
     * stores [], which the readers decode back to an empty list.
     */
    override fun saveFavorites(favorites: List<LorlazoScheduledFavorite>, uid: String): Completable {
        val mfirestore = firestore.value
        val mCollectionPrefix = getFlavorPrefix()

        val mCollection = if (mCollectionPrefix != null) {
            val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) }
                .plus("sCollection")
            mCollectionPrefix + collectionNameTmp
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        } else {
            (LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) })
                .plus("sCollection")
        }

        // The set starts only on subscription, and onComplete waits for the task returned by set
        // to succeed.
        return Completable.create {
            val firestoreData: MutableMap<String, Any> = mutableMapOf()
            val json = Gson().toJson(favorites)
            firestoreData["data"] = json
            mfirestore.collection(mCollection).document(uid).set(firestoreData)
                .addOnSuccessListener { _ -> it.onComplete() }
                .addOnFailureListener { e -> it.tryOnError(e) }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Reads the list once and, when no entry has item.id yet, inserts item at index 0 before
     * writing the list back; an existing id leaves the list unchanged, but it is still written.
     * For example, stored [B(id 2), C(id 3)] plus A(id 1) writes [A, B, C], while another item
     * with id 2 writes [B, C] again.
     */
    override fun addFavorite(item: LorlazoScheduledFavorite, uid: String): Completable {
        val mfirestore = firestore.value
        val mCollectionPrefix = getFlavorPrefix()

        val mCollection = if (mCollectionPrefix != null) {
            val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) }
                .plus("sCollection")
            mCollectionPrefix + collectionNameTmp
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        } else {
            (LorlazoScheduledFavorite::class.simpleName!!
                .replaceFirstChar { it.lowercase(Locale.ROOT) })
                .plus("sCollection")
        }
        var registrationFavorites: ListenerRegistration? = null
        val favoritesSingle: Single<List<LorlazoScheduledFavorite>> = Single.create<List<LorlazoScheduledFavorite>> {
            registrationFavorites = mfirestore.collection(mCollection).document(uid)
                .addSnapshotListener { documentSnapshot, error ->
                    if (error != null) {
                        Logger.error("retrieveFavoritesSingle error", error)
                        // Offline with no cache fails the add, so no write replaces the stored
                        // list with one built from nothing.
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.info("Data is not available because there is no local copy nor internet")
                            it.onError(error)
                        } else {
                            it.onError(error)
                        }
                        return@addSnapshotListener
                    }
                    if (documentSnapshot != null && documentSnapshot.exists() && documentSnapshot.data
                            ?.get("data") != null
                    ) {
                        Logger.info("is from cache: ${documentSnapshot.metadata.isFromCache}")
                        try {
                            val json = documentSnapshot.data?.get("data") as String
                            val listType: Type = TypeToken.getParameterized(
                                List::class.java,
                                LorlazoScheduledFavorite::class.java
                            ).type
                            val scheduledItemArrayList = Gson()
                                .fromJson<List<LorlazoScheduledFavorite>>(json, listType)
                            it.onSuccess(scheduledItemArrayList)
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    } else {
                        Logger.info("No such documentName or dataName")
                        // A first favorite for a new uid takes this path: the empty list becomes a
                        // one-item list, and set creates the document.
                        it.onSuccess(emptyList())
                    }
                }
            it.setCancellable { registrationFavorites?.remove() }
        }
            // this is called when observable is unsubscribed
            .doOnDispose {
                Logger.info("removing registration")
                registrationFavorites?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return favoritesSingle.map { favorites ->
            val items = favorites.filter { it.id == item.id }
            val first = items.firstOrNull()
            // create a new list so it's a diferent object on firebase.
            val newFavorites: MutableList<LorlazoScheduledFavorite> = favorites.toMutableList()
            if (first == null) {
                // only add the item when no favorite has this id yet
                newFavorites.add(0, item)
            }
            newFavorites.toList()
        }.flatMapCompletable { newList ->
                val mCollection = if (mCollectionPrefix != null) {
                    val collectionNameTmp = LorlazoScheduledFavorite::class.simpleName!!
                        .replaceFirstChar { it.lowercase(Locale.ROOT) }
                        .plus("sCollection")
                    mCollectionPrefix + collectionNameTmp
                        .replaceFirstChar { it.uppercase(Locale.ROOT) }
                } else {
                    (LorlazoScheduledFavorite::class.simpleName!!
                        .replaceFirstChar { it.lowercase(Locale.ROOT) })
                        .plus("sCollection")
                }
                // This is the same write as saveFavorites, run only after the map above has
                // produced the merged list.
                Completable.create {
                    val firestoreData: MutableMap<String, Any> = mutableMapOf()
                    val json = Gson().toJson(newList)
                    firestoreData["data"] = json
                    mfirestore.collection(mCollection).document(uid).set(firestoreData)
                        .addOnSuccessListener { _ -> it.onComplete() }
                        .addOnFailureListener { e -> it.tryOnError(e) }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



}
