package cache

import android.graphics.Bitmap

/**
 * Same as BitmapCache, but the caller supplies each bitmap's size.
 */
interface SizedBitmapCache {

    fun trimMemory(level: Int)

    operator fun get(key: AdUnitIds.CacheKey): AdUnitIds.CacheResult?

    fun put(key: AdUnitIds.CacheKey, bitmap: Bitmap, extras: Map<String, Any>, size: Int)

}
