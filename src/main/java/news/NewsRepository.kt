/*
 * Suspending news access to share an item, find one by slug, or list all items, each returning a
 * Result2 with String as its second type.
 */
package news

import newsmodel.NativeNewsItem
import result.Result2

interface NewsRepository {
    suspend fun shareItem(item: NativeNewsItem): Result2<String, String>
    suspend fun findItemBySlug(slug: String): Result2<NativeNewsItem, String>
    suspend fun listItems(): Result2<List<NativeNewsItem>, String>
}
