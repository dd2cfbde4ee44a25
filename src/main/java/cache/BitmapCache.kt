package cache

import android.graphics.Bitmap
import coil.memory.MemoryCache

interface BitmapCache {

    /**
     * Releases memory according to the given ComponentCallbacks2 trim level.
     */
    fun trimMemory(level: Int)

    /**
     * Returns null when nothing is held for the key.
     */
    operator fun get(key: MemoryCache.Key): MemoryCache.Value?

    fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>)
}
