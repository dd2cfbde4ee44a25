/*
 * Suspending publish of a native news item, returning a Result2 of two strings.
 */
package news

import newsmodel.NativeNewsItem
import result.Result2

interface NativeNewsItemPublisher {
    suspend fun publish(nativeNewsItem: NativeNewsItem): Result2<String, String>
}
