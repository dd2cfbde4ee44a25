/*
 * Declares a keyed bitmap cache whose put also takes the caller-computed byte size.
 */
package cache

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface SizedBitmapCache {

    fun trimMemory(level: Int)

    operator fun get(key: MemoryCache.Key): MemoryCache.Value?

    fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int)

}
