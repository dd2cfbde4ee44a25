package app.transit.data

import com.alrofen.transit.shared.mvp.domain.entities.Result
import kotlinx.coroutines.flow.Flow

/**
 * A user's favourites of one kind, kept as one ordered list per uid; reads come as a Flow that
 * emits again on every change.
 */
interface FavoritesRepository<T> {
    fun listenForFavorites(uid: String): Flow<Result<List<T>>>
    suspend fun saveFavorites(favorites: List<T>, uid: String)
    suspend fun removeFavorite(favoriteId: String, uid: String): Result<Unit>
    suspend fun addFavorite(favorite: T, uid: String): Result<Unit>
    suspend fun isFavorite(favoriteId: String, uid: String): Result<Boolean>
}
