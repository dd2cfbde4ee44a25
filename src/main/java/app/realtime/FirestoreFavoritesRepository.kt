/*
 * Reads and writes a user's favorites in Firestore under one subcollection per uid. Each favorite
 * is stored under its favorite key, so add, update, remove and the single lookup all address the
 * same document for the same favorite. Live reads use snapshot listeners wrapped in callbackFlow,
 * one per agency-and-type filter, and CombinedFavoritesFlow merges several such flows into one
 * list. Writes return without waiting for Firestore, while getFavorite suspends on the task and
 * turns the outcome or any exception into a Result.
 */
package app.realtime

import logging.Logger
import app.providers.FavoritesProvider
import app.transit.toFavoriteKey
import app.transit.toFirebaseModel
import app.transit.toUnivFavorite
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.entities.FirebaseUnivFavModel
import result.Err
import result.Ok
import result.Result2 as Result
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * A [FavoritesProvider] implementation that stores favorites in Firebase Firestore.
 *
 * Structure:
 * - Collection: "favCollection"
 * - Document: the user's uid
 * - Subcollection: "favSubCollection"
 * - Document: [FirebaseUnivFavModel] mapped to [UnivFavorite]
 */
class FirestoreFavoritesRepository(
    val db: FirebaseFirestore
) : FavoritesProvider {

    companion object {
        private const val FAVORITES_COLLECTION = "favCollection"
        private const val FAVORITES_SUBCOLLECTION = "favSubCollection"
    }
    /**
     * Emits the current matching favorites each time the filtered query's snapshot changes, and
     * keeps the listener registered for as long as the flow is collected.
     */
    private fun observeFavoritesFor(
        uid: String,
        agencyAndType: UnivAgencyAndType
    ): Flow<Result<List<UnivFavorite>, String>> = callbackFlow {
        // Filters on the stored fields "a" and "t", so only favorites with exactly this agency id
        // and type are returned.
        val registration = db.collection(FAVORITES_COLLECTION)
            .document(uid)
            .collection(FAVORITES_SUBCOLLECTION)
            .whereEqualTo("a", agencyAndType.agencyId)
            .whereEqualTo("t", agencyAndType.type)
            .addSnapshotListener { snapshot, error ->
                when {
                    // A listener error is sent as Err and then ends the flow, so collectors see no
                    // further updates after a failure.
                    error != null -> {
                        trySend(
                            Err(
                                error.localizedMessage ?: "unknown firebaseFirestoreException"
                            )
                        )
                        close()
                    }
                    snapshot != null -> {
                        // Documents with no data, or that do not map to the model, are dropped
                        // rather than reported.
                        val favorites = snapshot.documents.mapNotNull { document ->
                            document.data?.let {
                                document.toObject(FirebaseUnivFavModel::class.java)?.let { model ->
                                    UnivFavorite(
                                        UnivAgencyAndId(model.a!!, model.i!!),
                                        model.t!!,
                                        model.n
                                    )
                                }
                            }
                        }
                        // Each snapshot sends the whole list again, and a query with no matches
                        // yields Ok of an empty list rather than an error.
                        trySend(Ok(favorites))
                    }
                    else -> trySend(Ok(emptyList()))
                }
            }

        // Removing the registration when the collector cancels or the flow closes stops Firestore
        // from delivering further snapshots.
        awaitClose { registration.remove() }
    }

    private fun logWriteError(e: Exception): Unit {
        Logger.e("Error writing document", e)
    }

    /**
     * Adds a favorite to Firestore, using [toFavoriteKey] as the document ID.
     */
    override fun addFavorite(
        uid: String,
        favorite: UnivFavorite
    ) {
        // set replaces any existing document with the same key, so adding the same favorite twice
        // overwrites it instead of duplicating it.
        db.collection(FAVORITES_COLLECTION)
            .document(uid)
            .collection(FAVORITES_SUBCOLLECTION)
            .document(favorite.toFavoriteKey())
            .set(favorite.toFirebaseModel())
            .addOnSuccessListener { Logger.d("DocumentSnapshot successfully written!") }
            .addOnFailureListener { logWriteError(it) }
    }

    /**
     * With a single config its flow is returned directly, skipping the combine wrapper.
     */
    override fun observeFavorites(uid: String, configList: List<UnivAgencyAndType>): Flow<Result<List<UnivFavorite>, String>> {
        return if (configList.size == 1){
            observeFavoritesFor(uid, configList.first())
        } else{
            val flows = configList.map { observeFavoritesFor(uid, it) }
            CombinedFavoritesFlow(flows.toTypedArray())
        }
    }

    /**
     * Merges several favorite flows into one, emitting a fresh result whenever any of them emits.
     */
    class CombinedFavoritesFlow(
        private val flows: Array<Flow<Result<List<UnivFavorite>, String>>>
    ) : Flow<Result<List<UnivFavorite>, String>> {

        override suspend fun collect(
            collector: FlowCollector<Result<List<UnivFavorite>, String>>
        ) {
            // combine emits only after every flow has produced a first value, and from then on it
            // uses the latest value of each.
            combine(*flows) { emissions ->
                val favorites = mutableListOf<UnivFavorite>()

                // Lists are concatenated in configList order, so Ok([x]) and Ok([y, z]) give
                // Ok([x, y, z]).
                for (result in emissions) {
                    when (result) {
                        is Ok -> {
                            favorites.addAll(result.value)
                        }
                        is Err -> {
                            // The first error found is emitted instead of the combined list
                            return@combine result
                        }
                    }
                }

                Ok(favorites)
            }.collect { combined ->
                collector.emit(combined)
            }
        }
    }

    /**
     * Changes only the custom name field "n" and leaves the rest of the stored favorite intact. No
     * success or failure is reported to the caller.
     */
    override fun updateFavorite(
        uid: String,
        favorite: UnivFavorite
    ) {
        db.collection(FAVORITES_COLLECTION)
            .document(uid)
            .collection(FAVORITES_SUBCOLLECTION)
            .document(favorite.toFavoriteKey())
            .update("n", favorite.customName)
    }

    /**
     * Deletes the document found by the favorite's key. Like updateFavorite, it returns without
     * waiting for Firestore to finish.
     */
    override fun removeFavorite(
        uid: String,
        favorite: UnivFavorite
    ) {
        db.collection(FAVORITES_COLLECTION)
            .document(uid)
            .collection(FAVORITES_SUBCOLLECTION)
            .document(favorite.toFavoriteKey())
            .delete()
    }

    /**
     * Looks up one favorite by its key and reports NotFound, Found, or the exception message as
     * Err.
     */
    override suspend fun getFavorite(uid: String, favorite: UnivFavorite): Result<FavoritesProvider.FavoriteLookup, String> {
        // Runs the lookup on the IO dispatcher and suspends on the Firestore task through await.
        return withContext(Dispatchers.IO) {
            try {
                val ref = db.collection(FAVORITES_COLLECTION)
                    .document(uid)
                    .collection(FAVORITES_SUBCOLLECTION)
                    .document(favorite.toFavoriteKey())
                    .get()
                    .await()
                // A missing document comes back as a snapshot with null data, which is reported as
                // NotFound rather than as an error.
                if (ref == null || ref.data == null) {
                    Ok(FavoritesProvider.FavoriteLookup.NotFound)
                } else {
                    Ok(FavoritesProvider.FavoriteLookup.Found(ref.toObject(FirebaseUnivFavModel::class.java)!!.toUnivFavorite()))
                }
            }
            catch (e: Exception){
                Err(e.localizedMessage)
            }
        }
    }
}
