/*
 * Stores each user's bus-stop favorites as one JSON string in the "data" field of a Firestore
 * document keyed by the uid, and exposes that list through RxJava types. Reads attach a snapshot
 * listener and decode the JSON with Gson: the Observable keeps emitting on every change, while the
 * Single takes the first event and then drops its listener. addFavorite and removeFavorite read
 * the current list through observeFavoritesSingle, change it in memory, and write the whole list
 * back through saveFavorites. Work is subscribed on the io scheduler and results are delivered on
 * the Android main thread.
 */
package favorites.firestore

import app.transit.data.FavoriteRepository
import com.alrofen.transit.bus.mvp.domain.entities.BusStopFavorite
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale

/**
 * Implementation of FavoriteRepository using Firestore as the data source.
 * Handles persisting, retrieving, and subscribing to favorite data.
 */
class FirestoreFavoriteRepository : FavoriteRepository<BusStopFavorite>, KoinComponent {

    /**
     * Resolved lazily, so the Koin lookup happens on the first subscription or save, not at
     * construction. The class is final and declares only KoinComponent, so the scope check picks
     * the root scope.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    private val firestore: FirebaseFirestore by lazy {

        val component: KoinComponent = this
        val scope = if (component is KoinScopeComponent) component.scope else getKoin().scopeRegistry.rootScope
        scope.get<FirebaseFirestore>()
    }

    override fun observeFavorites(uid: String): Observable<List<BusStopFavorite>> {

        // Built from the entity's class name, "BusStopFavorite" becomes "busStopFavorite" plus
        // "sCollection", giving "busStopFavoritesCollection". Renaming the entity class changes
        // which collection is read, and the same rule is repeated in every method.
        val collectionID: String =
            BusStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)
                .plus("sCollection")

        // Deferring gives each subscriber its own registration variable, so disposing one
        // subscription removes only the listener that subscription added.
        return Observable.defer {
        var registration: ListenerRegistration? = null

        // The listener fires on every snapshot, so this stream emits a new list per change and
        // never completes by itself.
        Observable.create<List<BusStopFavorite>> { emitter ->
            registration =
                firestore.collection(collectionID)
                    .document(uid)
                    .addSnapshotListener(object : EventListener<DocumentSnapshot> {
                        override fun onEvent(
                            snapshot: DocumentSnapshot?,
                            error: FirebaseFirestoreException?
                        ) {
                            // UNAVAILABLE (no cached copy and no connection) is turned into an
                            // empty list so subscribers keep running. Any other Firestore error
                            // ends the stream.
                            if (error != null) {
                                Logger.error("retrieveFavoritesObservale error", error)
                                if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                    Logger.debug("Data is not available because there is no local copy nor internet")
                                    emitter.onNext(listOf())
                                } else {
                                    emitter.onError(error)
                                }
                            } else {
                                // A missing document, or a document without a "data" field, also
                                // yields an empty list rather than an error.
                                if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                                    Logger.debug("is from cache: ${snapshot.metadata.isFromCache}")
                                    try {
                                        // If "data" holds a non-string value, the cast throws, and
                                        // the catch below reports it through onError.
                                        val jsonList = snapshot.data?.get("data") as String
                                        // Gson needs the full generic type at runtime because type
                                        // erasure hides the element class, so the list type is
                                        // built explicitly here.
                                        val typeOfT =
                                            TypeToken.getParameterized(
                                                MutableList::class.java,
                                                BusStopFavorite::class.java
                                            ).type

                                        val data = Gson().fromJson(jsonList, typeOfT) as List<BusStopFavorite>
                                        emitter.onNext(data)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.debug("No such documentName or dataName")
                                    emitter.onNext(listOf())
                                }
                            }
                        }
                    })
        }
            .doOnDispose {
                // From the documentation:
                // Clients may want to stop listening and release their listeners'
                // resources. A listener can be removed by calling the remove()
                // method on the object returned from addSnapshotListener()
                Logger.debug("removing observable registration")
                // Removing the registration stops Firestore from calling the listener after the
                // subscriber has gone away.
                registration?.remove()
            }
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    override fun observeFavoritesSingle(uid: String): Single<List<BusStopFavorite>> {

        val collectionID: String =
            BusStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)
                .plus("sCollection")

        var registration: ListenerRegistration? = null

        // A Single accepts only its first result, so only the first snapshot or error event
        // matters here.
        return Single.create<List<BusStopFavorite>> { emitter ->

            registration =
                firestore.collection(collectionID)
                    .document(uid)
                    .addSnapshotListener(object : EventListener<DocumentSnapshot> {
                        override fun onEvent(
                            snapshot: DocumentSnapshot?,
                            error: FirebaseFirestoreException?
                        ) {
                            // The error and missing-data handling matches observeFavorites, except
                            // that results go through onSuccess.
                            if (error != null) {
                                Logger.error("retrieveFavoritesSingle error", error)
                                if (error.code == FirebaseFirestoreException.Code.UNAVAILABLE) {
                                    Logger.debug("Data is not available because there is no local copy nor internet")
                                    emitter.onSuccess(listOf())
                                } else {
                                    emitter.onError(error)
                                }
                            } else {
                                if (snapshot != null && snapshot.exists() && snapshot.data?.get("data") != null) {
                                    Logger.debug("is from cache: ${snapshot.metadata.isFromCache}")
                                    try {
                                        val jsonList = snapshot.data?.get("data") as String
                                        val typeOfT =
                                            TypeToken.getParameterized(
                                                MutableList::class.java,
                                                BusStopFavorite::class.java
                                            ).type

                                        val data = Gson().fromJson(jsonList, typeOfT) as List<BusStopFavorite>
                                        emitter.onSuccess(data)
                                    } catch (e: Exception) {
                                        emitter.onError(e)
                                    }
                                } else {
                                    Logger.debug("No such documentName or dataName")
                                    emitter.onSuccess(listOf())
                                }
                            }
                        }
                    })
            // The registration is copied into a local value so the cancellable removes this exact
            // listener. RxJava runs it when the Single succeeds, fails or is disposed, which makes
            // the listener one-shot.
            val current = registration
            emitter.setCancellable { current?.remove() }
        }
            .doOnDispose {
                // From the documentation:
                // Clients may want to stop listening and release their listeners'
                // resources. A listener can be removed by calling the remove()
                // method on the object returned from addSnapshotListener()
                Logger.debug("removing registration")
                registration?.remove()
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * The whole list is serialized into one JSON string under "data". Because set replaces the
     * entire document, the stored list always equals the argument, and an empty list stores "[]".
     */
    override fun saveFavorites(favorites: List<BusStopFavorite>, uid: String): Completable {

        val collectionID: String =
            BusStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)
                .plus("sCollection")

        return Completable.create { emitter ->
            val dataMap = mapOf("data" to Gson().toJson(favorites))
            firestore.collection(collectionID).document(uid).set(dataMap) // overwrites if exists
                .addOnSuccessListener { emitter.onComplete() }
                .addOnFailureListener { e -> emitter.tryOnError(e) }
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    override fun addFavorite(item: BusStopFavorite, uid: String): Completable {

        // This is a read-modify-write: the current list is read once, then the entire updated list
        // is saved.
        return observeFavoritesSingle(uid)
            .map { list ->

                // Check if already exists
                val existingItem = list.firstOrNull { it.id == item.id }

                // mutable copy of the list
                val updatedList = list.toMutableList()

                // Items are matched only by id. Adding C to [A, B] gives [C, A, B]. Adding A to
                // [A, B] leaves [A, B], but that list is still written back.
                if (existingItem == null) {
                    updatedList.add(0, item) // insert only at the beginning
                }

                updatedList.toList()
            }
            .flatMapCompletable { updatedList ->
                saveFavorites(updatedList, uid)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * The filter removes every entry with the given id. An id that is not present leaves the list
     * unchanged, and it is still saved.
     */
    override fun removeFavorite(itemId: String, uid: String): Completable {

        return observeFavoritesSingle(uid)
            .map { list ->
                val updatedList = list.filter { it.id != itemId }

                updatedList
            }
            .flatMapCompletable { updatedList ->
                saveFavorites(updatedList, uid)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
