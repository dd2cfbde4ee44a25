package app.transit.data

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A user's favourites of one kind, stored as one ordered list per uid.
 */
interface FavoriteRepository<T> {
    fun observeFavorites(uid: String): Observable<List<T>>
    fun observeFavoritesSingle(uid: String): Single<List<T>>
    fun addFavorite(item: T, uid: String): Completable
    fun removeFavorite(itemId: String, uid: String): Completable
    fun saveFavorites(favorites: List<T>, uid: String): Completable
}
