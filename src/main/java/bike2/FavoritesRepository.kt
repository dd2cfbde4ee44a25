/*
 * Stores and reads each user's bike station favorites in Firestore, with the whole list serialized
 * by Gson into one JSON string. Every method works out the same location: the collection
 * "bikeStationFavoritesCollection", a document named by the uid, and the field "data". The
 * listener flow emits the decoded list on each snapshot. removeFavorite and addFavorite read the
 * current list, change it in memory and write the whole string back, while replaceFavorites
 * overwrites it without reading. A missing document or field reads as an empty list, and failures
 * come back as Err holding the exception message followed by a space.
 */
package bike2

import app.transit.data.BikeStationFavoritesProvider
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationFavorite
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import java.util.Locale
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import result.Err
import result.Ok
import result.Result2 as Result

// Favorites are kept per user as one JSON string under the "data" field of the user's document.
class FavoritesRepository: BikeStationFavoritesProvider<BikeStationFavorite>, KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so a Firestore instance must be registered
     * before any method here runs.
     */
    private val firestore: FirebaseFirestore by inject()

    /**
     * The flow stays open with a live snapshot listener until the collector cancels or a listener
     * error closes it.
     */
    override fun listenForFavoritesFlow(uid: String): Flow<Result<List<BikeStationFavorite>, String>> = callbackFlow {
            Logger.info("listenForFavoritesFlow started")
            // The simpleName "BikeStationFavorite" becomes "bikeStationFavorite", giving
            // "bikeStationFavoritesCollection" below. Each method repeats this derivation, and
            // they must all match or reads and writes reach different collections.
            val className = BikeStationFavorite::class.simpleName!!.decapitalize(Locale.ROOT)

            val collectionName = "${className}sCollection"
            val documentName = uid
            val dataName = "data"

            val registration = firestore.collection(collectionName).document(documentName)
                .addSnapshotListener { snapshot, exception ->
                    if (exception != null) {
                        // After a listener error the channel is closed, which ends the flow and
                        // runs the awaitClose block.
                        trySend(Err(exception.localizedMessage + " "))
                        close()
                    } else {
                        val snap = snapshot?.data
                        if (snap != null && snap[dataName] != null) {

                            try {
                                // Builds the runtime type List<BikeStationFavorite> so Gson
                                // creates typed entries rather than generic maps.
                                val type = TypeToken.getParameterized(
                                    List::class.java,
                                    BikeStationFavorite::class.java
                                ).type
                                val result: List<BikeStationFavorite> =
                                    Gson().fromJson(snap[dataName] as String, type)
                                trySend(Ok(result))

                            } catch (ex: Exception) {
                                // A bad payload sends Err but leaves the listener registered, so a
                                // later valid snapshot can still emit Ok.
                                trySend(Err(ex.localizedMessage + " "))

                            }
                        } else {
                            Logger.info("No such documentName or dataName")
                            // An absent document or field is treated as having no favorites, not
                            // as an error.
                            trySend(Ok(emptyList()))
                        }
                    }

                }

            // Suspends until the flow closes; removing the registration stops Firestore callbacks
            // once collectors are gone.
            awaitClose() {
                Logger.info("listenForFavoritesFlow closed")
                registration.remove()
            }
        }

    override suspend fun replaceFavorites(favorites: List<BikeStationFavorite>, uid: String) {
        val className = BikeStationFavorite::class.simpleName!!.decapitalize(Locale.ROOT)

        val collectionName = "${className}sCollection"
        val documentName = uid
        val dataName = "data"

        // set replaces the whole document with only the "data" field. Nothing is read first, and
        // no Result is returned to the caller.
        withContext(Dispatchers.IO) {
            val data = mutableMapOf(
                dataName to Gson().toJson(favorites)
            )
            firestore.collection(collectionName).document(documentName)
                .set(data)
        }
    }

    override suspend fun removeFavorite(
        favoriteId: String,
        uid: String,
    ): Result<Unit, String> {
        val className = BikeStationFavorite::class.simpleName!!.decapitalize(Locale.ROOT)

        val collectionName = "${className}sCollection"
        val documentName = uid
        val dataName = "data"

        val retrieveFavoritesResult = withContext(Dispatchers.IO) {
            // Catching Throwable turns network failures, wrong field types and JSON errors into
            // Err instead of letting them reach the caller.
            try {
                val snapshot = firestore.collection(collectionName).document(documentName)
                    .get().await()
                val snap = snapshot?.data
                var result: List<BikeStationFavorite> = listOf()
                if (snap != null && snap[dataName] != null) {
                    val type = TypeToken.getParameterized(
                        List::class.java,
                        BikeStationFavorite::class.java
                    ).type
                    result = Gson().fromJson(snap[dataName] as String, type)
                } else Logger.info("No such documentName or dataName")


                Ok(result)
            } catch (th: Throwable) {
                Logger.error("retrieveFavoritesResult ${th.localizedMessage}", th)
                Err(th.localizedMessage + " ")
            }
        }

        // A failed read stops here, so a failed read never leads to writing an empty list over
        // stored favorites.
        if (retrieveFavoritesResult is Err) return Err(retrieveFavoritesResult.error)

        val favorites = (retrieveFavoritesResult as Ok).value
            // Drops every entry with that id. For example, removing "a" from [a, b] leaves [b],
            // and removing "c" leaves [a, b] unchanged.
            val newFavorites = favorites.filter { it.id != favoriteId }
            // Lists compare element by element, so nothing is written when no id matched.
            if (favorites != newFavorites) {
                try {
                    withContext(Dispatchers.IO) {
                        val data = mutableMapOf(
                            dataName to Gson().toJson(newFavorites)
                        )
                        firestore.collection(collectionName).document(documentName)
                            .set(data).await()
                    }
                } catch (th: Throwable) {
                    Logger.error("removeFavorite ${th.localizedMessage}", th)
                    return Err(th.localizedMessage + " ")
                }
            }

        return Ok(Unit)
    }

    override suspend fun addFavorite(
        favorite: BikeStationFavorite,
        uid: String,
    ): Result<Unit, String> {
        val className = BikeStationFavorite::class.simpleName!!.decapitalize(Locale.ROOT)

        val collectionName = "${className}sCollection"
        val documentName = uid
        val dataName = "data"

        val retrieveFavoritesResult = withContext(Dispatchers.IO) {
            try {
                val snapshot = firestore.collection(collectionName).document(documentName)
                    .get().await()

                val snap = snapshot?.data
                var result: List<BikeStationFavorite> = listOf()
                if (snap != null && snap[dataName] != null) {

                    val type = TypeToken.getParameterized(
                        List::class.java,
                        BikeStationFavorite::class.java
                    ).type
                    result = Gson().fromJson(snap[dataName] as String, type)
                } else Logger.info("No such documentName or dataName")

                Ok(result)
            } catch (ex: Throwable) {
                Logger.error("retrieveFavoritesResult ${ex.localizedMessage}", ex)
                Err(ex.localizedMessage + " ")
            }
        }

        if (retrieveFavoritesResult is Err) return Err(retrieveFavoritesResult.error)

        val favorites = (retrieveFavoritesResult as Ok).value

        // contains compares entries with BikeStationFavorite's equals. An entry equal to one
        // already stored is not added again, no write happens, and Ok is still returned.
        if (!favorites.contains(favorite)) {
            // The new favorite goes at the end, so stored order follows the order of additions.
            val newFavorites = favorites.toMutableList().apply { add(favorite) }
            try {
                withContext(Dispatchers.IO) {
                    val data = mutableMapOf(
                        dataName to Gson().toJson(newFavorites)
                    )
                    firestore.collection(collectionName).document(documentName)
                        .set(data).await()
                }
            } catch (ex: Throwable) {
                Logger.error("addFavorite ${ex.localizedMessage}", ex)
                return Err(ex.localizedMessage + " ")
            }
        }

        return Ok(Unit)
    }


}
