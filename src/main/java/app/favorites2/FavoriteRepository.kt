/*
 * Keeps a user's tram stop favorites as one JSON string in the "data" field of a Firestore
 * document named by the uid. Reads wrap a snapshot listener in RxJava: observeFavorites emits on
 * every change, while the Single-based reads keep only the first result and then remove the
 * listener. addFavorite and removeFavorite read the list once, change it in memory, and write the
 * whole list back with set; saveFavorites writes without reading. Every returned chain subscribes
 * on the io scheduler and delivers on the Android main thread.
 */
package app.favorites2

import com.alrofen.transit.tram.mvp.domain.entities.TramStopFavorite
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

/**
 * Implements the shared repository contract for TramStopFavorite and, as a KoinComponent, gets its
 * dependencies from Koin.
 */
class FavoriteRepository : app.transit.data.FavoriteRepository<TramStopFavorite>, KoinComponent {

    /**
     * Resolved lazily on first access, which happens when a returned stream is subscribed, not
     * when a method is called.
     */
    private val firestore by inject<FirebaseFirestore>()

    override fun observeFavorites(uid: String): Observable<List<TramStopFavorite>> {
        // The name comes from the class name: "TramStopFavorite" lowercased is "tramstopfavorite",
        // plus "sCollection", giving "tramstopfavoritesCollection". Every method builds this name
        // the same way, so reads and writes reach the same document.
        val collection = "${TramStopFavorite::class.simpleName!!.lowercase(Locale.ROOT)}sCollection"
        // Stays null until the create block runs on subscribe, which is why disposal calls remove
        // through ?.
        var registration: ListenerRegistration? = null
        // Uses an Observable because the listener fires again on each change to the document, so
        // subscribers get each new list.
        return Observable.create<List<TramStopFavorite>> { emitter ->
            registration = firestore.collection(collection).document(uid)
                .addSnapshotListener { snapshot, error ->

                    if (error != null) {
                        Logger.e("retrieveFavoritesObservale error", error)
                        // UNAVAILABLE means there is no cached copy and no network. It becomes an
                        // empty list so the stream keeps running, while any other error ends it.
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.d("Data is not available because there is no local copy nor internet")
                            emitter.onNext(emptyList())
                        } else {
                            emitter.onError(error)
                        }
                        // On an error the snapshot is not usable, so nothing below may run.
                        return@addSnapshotListener
                    }

                    // A missing document or a missing "data" field is not an error. Both fall to
                    // the else branch and emit an empty list.
                    if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                        Logger.d("is from cache: ${snapshot.metadata.isFromCache}")
                        try {
                            // The cast expects the field to be a String. Any other stored type
                            // throws here and is turned into onError by the catch below.
                            val json = snapshot.data?.get("data") as String
                            // Builds the runtime type List<TramStopFavorite>, which generic
                            // erasure hides. Without it Gson would not know to build
                            // TramStopFavorite elements.
                            val type = TypeToken.getParameterized(
                                MutableList::class.java,
                                TramStopFavorite::class.java
                            ).type

                            val hd = Gson().fromJson<MutableList<TramStopFavorite>>(json, type)
                            emitter.onNext(hd)
                        } catch (e: Exception) {
                            // A malformed payload ends the stream with the parse exception.
                            emitter.onError(e)
                        }
                    } else {
                        Logger.d("No such documentName or dataName")
                        emitter.onNext(emptyList())
                    }
                }
        }
            .doOnDispose {
                Logger.d("removing observable registration")
                // Detaches the Firestore listener when the subscriber disposes, so no more
                // snapshots arrive.
                registration?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uses the same listener, but a Single accepts only its first result. Later snapshot callbacks
     * reach an emitter that is already finished and are ignored.
     */
    override fun observeFavoritesSingle(uid: String): io.reactivex.Single<List<TramStopFavorite>> {
        val collection = "${TramStopFavorite::class.simpleName!!.lowercase(Locale.ROOT)}sCollection"
        var registration: ListenerRegistration? = null
        return Single.create<List<TramStopFavorite>> { emitter ->
            registration = firestore.collection(collection).document(uid)
                .addSnapshotListener { snapshot, error ->

                    if (error != null) {
                        Logger.e("retrieveFavoritesSingle error", error)
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.d("Data is not available because there is no local copy nor internet")
                            // When offline with no cache, the result is an empty list rather than
                            // a failure.
                            emitter.onSuccess(emptyList())
                        } else {
                            emitter.onError(error)
                        }
                        return@addSnapshotListener
                    }

                    if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                        Logger.d("is from cache: ${snapshot.metadata.isFromCache}")
                        try {
                            val json = snapshot.data?.get("data") as String
                            val type = TypeToken.getParameterized(
                                MutableList::class.java,
                                TramStopFavorite::class.java
                            ).type

                            val hd = Gson().fromJson<MutableList<TramStopFavorite>>(json, type)
                            emitter.onSuccess(hd)
                        } catch (e: Exception) {
                            emitter.onError(e)
                        }
                    } else {
                        Logger.d("No such documentName or dataName")
                        emitter.onSuccess(emptyList())
                    }
                }
        }
            .doFinally {
                // doFinally runs after success, error or dispose, so the listener lasts only until
                // the first answer.
                Logger.d("removing registration")
                registration?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the current list once, puts the item at the front unless its id is already there, then
     * writes the full list back.
     */
    override fun addFavorite(item: TramStopFavorite, uid: String): Completable {
        val collection = "${TramStopFavorite::class.simpleName!!.lowercase(Locale.ROOT)}sCollection"
        var registration: ListenerRegistration? = null
        return Single.create<List<TramStopFavorite>> { emitter ->
            registration = firestore.collection(collection).document(uid)
                .addSnapshotListener { snapshot, error ->

                    if (error != null) {
                        Logger.e("retrieveFavoritesSingle error", error)
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.d("Data is not available because there is no local copy nor internet")
                            // Unlike the read methods, UNAVAILABLE fails here. An offline read
                            // therefore never leads to writing a list that holds only the new
                            // item.
                            emitter.onError(error)
                        } else {
                            emitter.onError(error)
                        }
                        return@addSnapshotListener
                    }

                    if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                        Logger.d("is from cache: ${snapshot.metadata.isFromCache}")
                        try {
                            val json = snapshot.data?.get("data") as String
                            val type = TypeToken.getParameterized(
                                MutableList::class.java,
                                TramStopFavorite::class.java
                            ).type

                            val hd = Gson().fromJson<MutableList<TramStopFavorite>>(json, type)
                            emitter.onSuccess(hd)
                        } catch (e: Exception) {
                            emitter.onError(e)
                        }
                    } else {
                        Logger.d("No such documentName or dataName")
                        // A missing document gives an empty list, so the first favorite creates
                        // the document.
                        emitter.onSuccess(emptyList())
                    }
                }
        }
            .doFinally {
                Logger.d("removing registration")
                registration?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { list ->
                val existing = list.filter { it.id == item.id }.firstOrNull()
                // With the list [A, B], adding C writes [C, A, B]. Adding A leaves [A, B]
                // unchanged, but it is still written back.
                val mutableList = list.toMutableList()
                if (existing == null) {
                    mutableList.add(0, item)
                }
                mutableList.toList()
            }
            .flatMapCompletable { newList ->
                // Optional prefix for the collection path; not set here
                val extraPath: String? = null
                // extraPath is null, so path equals collection. A prefix "p" would give
                // "pTramstopfavoritesCollection".
                val path = extraPath?.let { "$it${collection.capitalize(Locale.ROOT)}" } ?: collection

                Completable.create { emitter ->

                    val map = mutableMapOf<String, String>()
                    val data = Gson().toJson(newList)
                    map["data"] = data
                    // set replaces the document with only the "data" field, so the stored value is
                    // always the complete list.
                    firestore.collection(path).document(uid).set(map)
                        .addOnSuccessListener { emitter.onComplete() }
                        .addOnFailureListener { emitter.tryOnError(it) }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the current list once, drops the entries with the given id, then writes the rest back.
     * It follows the same read, edit and write path as addFavorite.
     */
    override fun removeFavorite(itemId: String, uid: String): Completable {
        val collection = "${TramStopFavorite::class.simpleName!!.lowercase(Locale.ROOT)}sCollection"
        var registration: ListenerRegistration? = null
        return Single.create<List<TramStopFavorite>> { emitter ->
            registration = firestore.collection(collection).document(uid)
                .addSnapshotListener { snapshot, error ->

                    if (error != null) {
                        Logger.e("retrieveFavoritesSingle error", error)
                        if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                            Logger.d("Data is not available because there is no local copy nor internet")
                            // This fails for the same reason as in addFavorite: writing after a
                            // failed read would replace the stored list.
                            emitter.onError(error)
                        } else {
                            emitter.onError(error)
                        }
                        return@addSnapshotListener
                    }

                    if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                        Logger.d("is from cache: ${snapshot.metadata.isFromCache}")
                        try {
                            val json = snapshot.data?.get("data") as String
                            val type = TypeToken.getParameterized(
                                MutableList::class.java,
                                TramStopFavorite::class.java
                            ).type

                            val hd = Gson().fromJson<MutableList<TramStopFavorite>>(json, type)
                            emitter.onSuccess(hd)
                        } catch (e: Exception) {
                            emitter.onError(e)
                        }
                    } else {
                        Logger.d("No such documentName or dataName")
                        // If no document exists, the filtered list is empty and writing it creates
                        // a document holding "[]".
                        emitter.onSuccess(emptyList())
                    }
                }
        }
            .doFinally {
                Logger.d("removing registration")
                registration?.remove()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Removes every entry whose id matches. From [A, B], removing B's id leaves [A].
                // An unknown id leaves the list unchanged, but it is still rewritten.
                it.filter { it.id != itemId }
            }
            .flatMapCompletable { newList ->
                // Optional prefix for the collection path; not set here
                val extraPath: String? = null
                val path = extraPath?.let { "$it${collection.capitalize(Locale.ROOT)}" } ?: collection

                Completable.create { emitter ->

                    val map = mutableMapOf<String, String>()
                    val data = Gson().toJson(newList)
                    map["data"] = data
                    // tryOnError passes the failure on only if the subscriber is still there. If
                    // it has disposed, the failure is dropped instead of going to RxJava's global
                    // handler.
                    firestore.collection(path).document(uid).set(map)
                        .addOnSuccessListener { emitter.onComplete() }
                        .addOnFailureListener { emitter.tryOnError(it) }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Overwrites the stored list with the given one without reading it first. An empty list is
     * stored as "[]".
     */
    override fun saveFavorites(favorites: List<TramStopFavorite>, uid: String): Completable {

        val collection = "${TramStopFavorite::class.simpleName!!.lowercase(Locale.ROOT)}sCollection"

        return Completable.create { emitter ->

            val map = mutableMapOf<String, String>()
            val data = Gson().toJson(favorites)
            map["data"] = data
            // Writes to the same collection and uid document that the read methods listen to, so
            // an active observeFavorites emits this list.
            firestore.collection(collection).document(uid).set(map)
                .addOnSuccessListener { emitter.onComplete() }
                .addOnFailureListener { emitter.tryOnError(it) }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
