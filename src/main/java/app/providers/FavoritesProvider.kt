/*
 * Adds, updates and removes favourites for a uid, streams them for a list of agency
 * configurations, and looks one up. Reads report failure as Err with a message.
 */
package app.providers

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivFavorite
import kotlinx.coroutines.flow.Flow
import result.Result2

/**
 * A user's favourite stops and routes of the GTFS ("univ") agencies.
 */
interface FavoritesProvider {
    /**
     * Add, update and remove return nothing, so their effect can only be seen through
     * observeFavorites or getFavorite.
     */
    fun addFavorite(uid: String, favorite: UnivFavorite)

    fun observeFavorites(uid: String, configList: List<UnivAgencyAndType>): Flow<Result2<List<UnivFavorite>, String>>

    fun updateFavorite(uid: String, favorite: UnivFavorite)

    fun removeFavorite(uid: String, favorite: UnivFavorite)

    /**
     * Ok(NotFound) separates a missing favourite from a failed read, which comes back as Err.
     */
    suspend fun getFavorite(uid: String, favorite: UnivFavorite): Result2<FavoriteLookup, String>

    sealed class FavoriteLookup {
        data class Found(val favorite: UnivFavorite) : FavoriteLookup()
        data object NotFound : FavoriteLookup()
    }
}
