package cache

import android.graphics.Bitmap

interface BitmapCache {

    /**
     * Releases memory according to the given ComponentCallbacks2 trim level.
     */
    fun trimMemory(level: Int)

    /**
     * Returns null when nothing is held for the key.
     */
    operator fun get(key: AdUnitIds.CacheKey): AdUnitIds.CacheResult?

    fun put(key: AdUnitIds.CacheKey, bitmap: Bitmap, extras: Map<String, Any>)
}
