/*
 * Keeps each user's bus line favorites in Firestore as one document per uid, whose "data" field
 * holds the whole list as a single JSON string, and exposes reads and writes as RxJava streams.
 * Every method resolves the same lazily fetched Firestore instance and builds the same collection
 * name, so all of them address one document for a given uid. Reads attach a snapshot listener that
 * turns each snapshot into a list, reading a missing document or field as an empty list, and the
 * listener is removed when the stream is disposed. Adding and removing read the current list once,
 * change it in memory and write the full list back, while saving writes a given list without
 * reading. Each returned stream subscribes on the io scheduler and delivers results on the Android
 * main thread.
 */
package favorites.firestore

import com.alrofen.transit.bus.mvp.domain.entities.BusLineFavorite
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.reflect.TypeToken
import java.util.Locale
import logging.Logger
import app.transit.data.FavoriteRepository
import com.google.gson.Gson
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The repository keeps no list between calls; every call rereads or rewrites the Firestore
 * document.
 */
class FavoritesRepository : FavoriteRepository<BusLineFavorite>, KoinComponent {

    // Resolved on first use from the component's own scope, or else from the root scope of its Koin instance
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    private val firestoreLazy: Lazy<FirebaseFirestore> = lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<FirebaseFirestore>(FirebaseFirestore::class, null, null)
    }

    /**
     * The first read of the value triggers the Koin lookup, so a missing FirebaseFirestore
     * definition fails at the first repository call rather than at construction.
     */
    private fun getFirestore(): FirebaseFirestore = firestoreLazy.value

    override fun observeFavorites(uid: String): Observable<List<BusLineFavorite>> {
        val firestore = getFirestore()

        // Example: "BusLineFavorite" lowercased with Locale.ROOT gives "buslinefavorite", and
        // appending "sCollection" yields "buslinefavoritesCollection"; Locale.ROOT keeps the
        // result the same under any device language, and renaming the entity class would point
        // every method at a different collection.
        val collectionName = BusLineFavorite::class.simpleName!!.lowercase(Locale.ROOT) + "sCollection"

        // Emits one list per snapshot for as long as it is subscribed and never completes on its
        // own; disposing or an error is what removes the listener.
        return Observable.create<List<BusLineFavorite>> { emitter ->

            val registration: ListenerRegistration = firestore
                    .collection(collectionName)
                    .document(uid)
                    .addSnapshotListener { documentSnapshot, error ->
                        if (error != null) {
                            Logger.logI("retrieveFavoritesObservale error", error)
                            // UNAVAILABLE is turned into an empty list, so subscribers see no
                            // favorites instead of an error; every other Firestore error ends the
                            // stream.
                            if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                Logger.logV("Data is not available because there is no local copy nor internet")
                                emitter.onNext(listOf())
                            } else {
                                emitter.onError(error)
                            }
                        } else
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                // A document that exists but has no "data" field is treated like a
                                // missing document and yields an empty list.
                                if (documentSnapshot.data?.get("data") != null) {
                                    // isFromCache is only logged; cached and server snapshots are
                                    // emitted alike.
                                    Logger.logV("is from cache: ${documentSnapshot.metadata.isFromCache}")

                                    try {
                                        // The cast throws ClassCastException if "data" holds
                                        // something other than a String; the catch below turns
                                        // that, like any Gson parse failure, into onError.
                                        val json = documentSnapshot.data?.get("data") as String
                                        // The parameterized type gives Gson the element class;
                                        // with the erased List type it would build generic maps
                                        // instead of BusLineFavorite objects.
                                        val type =
                                            TypeToken.getParameterized(MutableList::class.java, BusLineFavorite::class.java).type
                                        val items = Gson().fromJson<List<BusLineFavorite>>(json, type)
                                        // Each later change to the document, such as a write from
                                        // addFavorite or removeFavorite, fires the listener again
                                        // and emits the full new list.
                                        emitter.onNext(items)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.logV("No such documentName or dataName")
                                    emitter.onNext(listOf())
                                }

                            } else {
                                Logger.logV("No such documentName or dataName")
                                emitter.onNext(listOf())
                            }
                    }
            // Runs on dispose, and also after onError because the emitter disposes itself on a
            // terminal event, so the Firestore listener does not outlive the subscription.
            emitter.setCancellable {
                Logger.logV("removing observable registration")
                registration.remove()
            }
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Adds item to the front of the stored list unless an entry with the same id is already
     * present, then rewrites the whole list.
     */
    override fun addFavorite(item: BusLineFavorite, uid: String): Completable {
        val firestore = getFirestore()

        val collectionName = BusLineFavorite::class.simpleName!!.lowercase(Locale.ROOT) + "sCollection"

        // The first snapshot result settles this Single, and that terminal event disposes the
        // emitter, which runs the cancellable and removes the listener; later snapshots, including
        // the one caused by the write below, are therefore not handled.
        return Single.create<List<BusLineFavorite>> { emitter ->

            val registration: ListenerRegistration = firestore
                    .collection(collectionName)
                    .document(uid)
                    .addSnapshotListener { documentSnapshot, error ->

                        if (error != null) {
                            Logger.logI("retrieveFavoritesSingle error", error)
                            // Unlike the observe methods, UNAVAILABLE fails the add in both
                            // branches, so nothing is written when the current list could not be
                            // read.
                            if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                Logger.logV("Data is not available because there is no local copy nor internet")
                                emitter.onError(error)
                            } else {
                                emitter.onError(error)
                            }
                        } else
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                if (documentSnapshot.data?.get("data") != null) {
                                    Logger.logV("is from cache: ${documentSnapshot.metadata.isFromCache}")

                                    try {
                                        val json = documentSnapshot.data?.get("data") as String
                                        val type =
                                            TypeToken.getParameterized(MutableList::class.java, BusLineFavorite::class.java).type
                                        val items = Gson().fromJson<List<BusLineFavorite>>(json, type)
                                        emitter.onSuccess(items)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.logV("No such documentName or dataName")
                                    // A missing field or document reads as empty, so the first add
                                    // for a uid writes a one-item list and creates the document.
                                    emitter.onSuccess(listOf())
                                }

                            } else {
                                Logger.logV("No such documentName or dataName")
                                emitter.onSuccess(listOf())
                            }
                    }
            emitter.setCancellable {
                Logger.logV("removing registration")
                registration.remove()
            }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { items: List<BusLineFavorite> ->
                val itemSubList = items.filter { bLineItem -> bLineItem.id == item.id }
                // Only whether a match exists matters; an entry with the same id is kept as stored
                // and is not replaced by item.
                val findItem = itemSubList.firstOrNull()

                val modifiedList = items.toMutableList()
                // Example: stored ids [A, B] with item id C give [C, A, B]; item id A leaves [A,
                // B] unchanged, and that list is still written back.
                if (findItem == null) {
                    modifiedList.add(0, item)
                }
                modifiedList.toList()
            }
            .flatMapCompletable { modifiedList: List<BusLineFavorite> ->
                Completable.create { emitter ->
                    val dataHolder = mutableMapOf<String, String>()
                    // set without merge options replaces the whole document, so it ends up holding
                    // only the "data" field.
                    val json = Gson().toJson(modifiedList)
                    dataHolder["data"] = json
                    firestore.collection(collectionName)
                        .document(uid)
                        .set(dataHolder)
                    // Completes right after set is called, without waiting on the returned task,
                    // so success here does not report whether the write reached Firestore.
                    emitter.onComplete()
                }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * One-shot read with the same mapping as observeFavorites, including UNAVAILABLE as an empty
     * list, except that the first result ends the Single and removes the listener.
     */
    override fun observeFavoritesSingle(uid: String): Single<List<BusLineFavorite>> {
        val firestore = getFirestore()

        val collectionName = BusLineFavorite::class.simpleName!!.lowercase(Locale.ROOT) + "sCollection"

        return Single.create<List<BusLineFavorite>> { emitter ->

            val registration: ListenerRegistration = firestore
                    .collection(collectionName)
                    .document(uid)
                    .addSnapshotListener { documentSnapshot, error ->

                        if (error != null) {
                            Logger.logI("retrieveFavoritesSingle error", error)
                            if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                Logger.logV("Data is not available because there is no local copy nor internet")
                                emitter.onSuccess(listOf())
                            } else {
                                emitter.onError(error)
                            }
                        } else
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                if (documentSnapshot.data?.get("data") != null) {
                                    Logger.logV("is from cache: ${documentSnapshot.metadata.isFromCache}")

                                    try {
                                        val json = documentSnapshot.data?.get("data") as String
                                        val type =
                                            TypeToken.getParameterized(MutableList::class.java, BusLineFavorite::class.java).type
                                        val items = Gson().fromJson<List<BusLineFavorite>>(json, type)
                                        emitter.onSuccess(items)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.logV("No such documentName or dataName")
                                    emitter.onSuccess(listOf())
                                }

                            } else {
                                Logger.logV("No such documentName or dataName")
                                emitter.onSuccess(listOf())
                            }
                    }
            emitter.setCancellable {
                Logger.logV("removing registration")
                registration.remove()
            }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Removes every entry whose id equals itemId and rewrites the rest; if none match, the same
     * list is written back.
     */
    override fun removeFavorite(itemId: String, uid: String): Completable {
        val firestore = getFirestore()

        val collectionName = BusLineFavorite::class.simpleName!!.lowercase(Locale.ROOT) + "sCollection"

        return Single.create<List<BusLineFavorite>> { emitter ->

            val registration: ListenerRegistration = firestore
                    .collection(collectionName)
                    .document(uid)
                    .addSnapshotListener { documentSnapshot, error ->
                        if (error != null) {
                            Logger.logI("retrieveFavoritesSingle error", error)
                            // As in addFavorite, an unavailable read fails the removal instead of
                            // writing.
                            if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                Logger.logV("Data is not available because there is no local copy nor internet")
                                emitter.onError(error)
                            } else {
                                emitter.onError(error)
                            }
                        } else
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                if (documentSnapshot.data?.get("data") != null) {
                                    Logger.logV("is from cache: ${documentSnapshot.metadata.isFromCache}")

                                    try {
                                        val json = documentSnapshot.data?.get("data") as String
                                        val type =
                                            TypeToken.getParameterized(MutableList::class.java, BusLineFavorite::class.java).type
                                        val items = Gson().fromJson<List<BusLineFavorite>>(json, type)
                                        emitter.onSuccess(items)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.logV("No such documentName or dataName")
                                    emitter.onSuccess(listOf())
                                }

                            } else {
                                Logger.logV("No such documentName or dataName")
                                // A missing list reads as empty, so removing for a uid with no
                                // document writes "[]" and creates the document.
                                emitter.onSuccess(listOf())
                            }
                    }
            emitter.setCancellable {
                Logger.logV("removing registration")
                registration.remove()
            }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { items: List<BusLineFavorite> ->
                items.filter { bLineItem ->
                    bLineItem.id != itemId
                }
            }
            .flatMapCompletable { modifiedList: List<BusLineFavorite> ->
                Completable.create { emitter ->
                    val dataHolder = mutableMapOf<String, String>()
                    // Example: stored ids [A, B, A] with itemId A leave [B], which is serialized
                    // and replaces the stored list.
                    val json = Gson().toJson(modifiedList)
                    dataHolder["data"] = json
                    firestore.collection(collectionName)
                        .document(uid)
                        .set(dataHolder)
                    // As in addFavorite, completion does not wait for the write task.
                    emitter.onComplete()
                }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Writes favorites exactly as given, with no read first, so their order and any duplicate ids
     * are stored unchanged and the previous list is overwritten.
     */
    override fun saveFavorites(favorites: List<BusLineFavorite>, uid: String): Completable {
        val firestore = getFirestore()
        val collectionName = BusLineFavorite::class.simpleName!!.lowercase(Locale.ROOT) + "sCollection"

        return Completable.create { emitter ->
            val dataHolder = mutableMapOf<String, String>()
            val json = Gson().toJson(favorites)
            dataHolder["data"] = json
            firestore.collection(collectionName)
                .document(uid)
                .set(dataHolder)
            // Completion follows the call to set directly, so it does not reflect the write's
            // outcome.
            emitter.onComplete()
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
