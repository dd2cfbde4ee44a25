/*
 * Keeps each user's stop favorites in Firestore as one JSON string under the "data" field of a
 * per-uid document, in a collection named after the favorite class. listenForFavorites turns the
 * document's snapshots into a Flow of decoded lists. saveFavorites overwrites the stored list.
 * addFavorite, removeFavorite and isFavorite each read the document once and decode it with Gson,
 * then work on the in-memory list; add and remove write the whole list back only when it changed.
 * A missing document or "data" field reads as an empty list, and read or decode failures come back
 * as Result.Error.
 */
package favorites

import app.transit.data.FavoritesRepository
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopFavorite
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson as JsonConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class StopFavoriteRepositoryImpl() : FavoritesRepository<TelsaRenStopFavorite>, KoinComponent {

    /**
     * Resolved through Koin lazily, so the Firestore instance is looked up on first property
     * access rather than when the repository is constructed.
     */
    private val firestoreLazy: Lazy<FirebaseFirestore> = inject()
    private val firestore: FirebaseFirestore get() = firestoreLazy.value

    override fun listenForFavorites(uid: String): Flow<Result<List<TelsaRenStopFavorite>>> {
        // Reading the property here resolves the Koin instance when the flow is built, not later
        // inside the listener or the flow body.
        val firestore = firestore
        // Collection name comes from the class name: "TelsaRenStopFavorite" becomes
        // "telsaRenStopFavoritesCollection". Renaming the class changes the collection read and
        // written. Locale.ROOT keeps the lowercasing the same on every device locale.
        val collection = "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"

        // callbackFlow adapts Firestore's callback listener to a cold Flow: each collector
        // registers its own snapshot listener and gets the current document followed by every
        // later change.
        return callbackFlow {
            Logger.debug("listenForFavoritesFlow started")
            val snapshotListener = firestore.collection(collection).document(uid)
                .addSnapshotListener { doc, error ->
                    if (error != null) {
                        // trySend never suspends, which the non-suspending callback requires;
                        // close() then ends the flow, so awaitClose runs and removes the listener
                        // after an error.
                        trySend(Result.Error(error)).apply { close() }
                        return@addSnapshotListener
                    }

                    // A user with no document yet, or a document without "data", gets an empty
                    // list rather than an error.
                    if (doc != null && doc.data?.get("data") != null) {
                        try {
                            // The cast expects "data" to be a String. Any other type throws, and
                            // the catch below emits Result.Error without closing, so later
                            // snapshots are still delivered.
                            val list = doc.data?.get("data") as String
                            // Gson needs the parameterized List<TelsaRenStopFavorite> type to
                            // build entity objects; a raw List type would decode elements as
                            // generic maps.
                            val type =
                                TypeToken.getParameterized(List::class.java, TelsaRenStopFavorite::class.java)
                                    .type
                            trySend(Result.Success(JsonConverter().fromJson(list, type) as List<TelsaRenStopFavorite>))
                        } catch (e: Exception) {
                            trySend(Result.Error(e))
                        }
                    } else {
                        Logger.debug("No such documentName or dataName")
                        trySend(Result.Success(emptyList()))
                    }
                }
            // Suspends the producer until the collector cancels or close() is called, then
            // detaches the listener so Firestore stops pushing updates.
            awaitClose {
                Logger.debug("listenForFavoritesFlow closed")
                snapshotListener.remove()
            }
        }
    }

    /**
     * Replaces the whole document with a single "data" field; an empty list is stored as "[]".
     * Write failures are not caught here and propagate to the caller, unlike in addFavorite and
     * removeFavorite.
     */
    override suspend fun saveFavorites(favorites: List<TelsaRenStopFavorite>, uid: String) {
        val firestore = firestore
        return withContext(Dispatchers.IO) {
            val collectionName =
                "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"
            val map = mutableMapOf<String, String>()
            val favoritesString: String =
                JsonConverter().toJson(favorites)
            map["data"] = favoritesString

            firestore.collection(collectionName).document(uid).set(map).await()
        }
    }


    override suspend fun removeFavorite(favoriteId: String, uid: String): Result<Unit> {
        val firestore = firestore
        val favorites = withContext(Dispatchers.IO) {
            val collectionName =
                "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"

            // The outer try covers the Firestore read itself, such as network or permission
            // failures; the inner try covers casting and decoding the stored string.
            return@withContext try {
                val document = firestore.collection(collectionName)
                    .document(uid)
                    .get()
                    .await()

                if (document != null && document.data?.get("data") != null) {
                    try {
                        val list = document.data?.get("data") as String
                        val type =
                            TypeToken.getParameterized(List::class.java, TelsaRenStopFavorite::class.java)
                                .type
                        val favorites =
                            JsonConverter().fromJson(list, type) as List<TelsaRenStopFavorite>
                        Result.Success(favorites)
                    } catch (error: Exception) {
                        Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                        Result.Error(error)
                    }
                } else {
                    Logger.debug("No such documentName or dataName")
                    Result.Success(emptyList())
                }
            } catch (error: Exception) {
                Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                Result.Error(error)
            }

        }

        when (favorites) {
            is Result.Success -> {
                // filterNot drops every entry with that id, not just the first: stored ids [a, b,
                // a] with favoriteId a leave [b].
                val updatedFavorites = favorites.data.filterNot { it.id == favoriteId }
                // List equality compares element by element, so when no id matched the lists are
                // equal and no write is made, yet Success is still returned below.
                if (favorites.data != updatedFavorites) {
                    // Save changes back to Firestore
                    try {
                    withContext(Dispatchers.IO) {
                        val collectionName =
                            "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"
                        val map = mutableMapOf<String, String>()
                        val favoritesString: String =
                            JsonConverter().toJson(updatedFavorites)
                        map["data"] = favoritesString
                        firestore.collection(collectionName).document(uid)
                            .set(map)
                            .await()
                    }
                    } catch (error: Exception) {
                        Logger.error("saveFavoritesResult ${error.localizedMessage}", error)
                        // This return leaves removeFavorite itself, so a failed write yields Error
                        // even though the read succeeded.
                        return Result.Error(error)
                    }
                }
                return Result.Success(Unit)
            }

            is Result.Error -> return favorites
        }

    }

    override suspend fun addFavorite(
        favorite: TelsaRenStopFavorite,
        uid: String
    ): Result<Unit> {
        val firestore = firestore
        // Same read-and-decode steps as removeFavorite and isFavorite, each running its own
        // Firestore get on the IO dispatcher.
        val favorites = withContext(Dispatchers.IO) {
            val collectionName =
                "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"

            return@withContext try {
                val document = firestore.collection(collectionName)
                    .document(uid)
                    .get()
                    .await()

                if (document != null && document.data?.get("data") != null) {
                    try {
                        val list = document.data?.get("data") as String
                        val type =
                            TypeToken.getParameterized(List::class.java, TelsaRenStopFavorite::class.java)
                                .type
                        val favorites =
                            JsonConverter().fromJson(list, type) as List<TelsaRenStopFavorite>
                        Result.Success(favorites)
                    } catch (error: Exception) {
                        Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                        Result.Error(error)
                    }
                } else {
                    Logger.debug("No such documentName or dataName")
                    Result.Success(emptyList())
                }
            } catch (error: Exception) {
                Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                Result.Error(error)
            }
        }

        when (favorites) {
            is Result.Success -> {
                // The duplicate check uses the entity's equals on the whole object, whereas
                // removeFavorite and isFavorite match on id only.
                if (!favorites.data.contains(favorite)) {
                    // Inserting at index 0 puts the newest favorite first: stored [x, y] plus z is
                    // written as [z, x, y].
                    val updatedFavorites = favorites.data.toMutableList().apply { add(0, favorite) }
                    // Save changes back to Firestore
                    try {
                    withContext(Dispatchers.IO) {
                        val collectionName =
                            "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"
                        val map = mutableMapOf<String, String>()
                        val favoritesString: String =
                            JsonConverter().toJson(updatedFavorites)
                        map["data"] = favoritesString
                        firestore.collection(collectionName).document(uid).set(map).await()
                    }
                    } catch (error: Exception) {
                        Logger.error("saveFavoritesResult ${error.localizedMessage}", error)
                        return Result.Error(error)
                    }
                }
                // Also reached when the favorite was already present, in which case nothing is
                // written.
                return Result.Success(Unit)
            }

            is Result.Error -> return favorites
        }
    }

    /**
     * Answers from a one-time read of the stored list, not from the live listener.
     */
    override suspend fun isFavorite(favoriteId: String, uid: String): Result<Boolean> {
        val firestore = firestore
        val favorites = withContext(Dispatchers.IO) {
            val collectionName =
                "${TelsaRenStopFavorite::class.simpleName!!.decapitalize(Locale.ROOT)}sCollection"

            return@withContext try {
                val document = firestore.collection(collectionName)
                    .document(uid)
                    .get()
                    .await()

                if (document != null && document.data?.get("data") != null) {
                    try {
                        val list = document.data?.get("data") as String
                        val type =
                            TypeToken.getParameterized(List::class.java, TelsaRenStopFavorite::class.java)
                                .type
                        val favorites =
                            JsonConverter().fromJson(list, type) as List<TelsaRenStopFavorite>
                        Result.Success(favorites)
                    } catch (error: Exception) {
                        Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                        Result.Error(error)
                    }
                } else {
                    Logger.debug("No such documentName or dataName")
                    Result.Success(emptyList())
                }
            } catch (error: Exception) {
                Logger.error("retrieveFavoritesResult ${error.localizedMessage}", error)
                Result.Error(error)
            }
        }
        // Success is true only when some stored favorite has exactly this id; an empty or missing
        // list gives false, while a read or decode failure returns the Error instead.
        when (favorites) {
            is Result.Success -> return Result.Success(favorites.data.map { it.id }.contains(favoriteId))
            is Result.Error -> return favorites
        }
    }
}
