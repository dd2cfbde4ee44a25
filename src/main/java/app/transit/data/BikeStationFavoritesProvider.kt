package app.transit.data

import kotlinx.coroutines.flow.Flow
import result.Result2

/**
 * Per-user favourite bike stations: a live list in the user's order, whole-list replacement and
 * single adds/removes. Failures come back as Err with a message.
 */
interface BikeStationFavoritesProvider<T> {

    fun listenForFavoritesFlow(uid: String): Flow<Result2<List<T>, String>>

    suspend fun replaceFavorites(favorites: List<T>, uid: String)

    suspend fun removeFavorite(favoriteId: String, uid: String): Result2<Unit, String>

    suspend fun addFavorite(favorite: T, uid: String): Result2<Unit, String>
}
