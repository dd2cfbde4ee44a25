package cache

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import coil.memory.MemoryCache
import androidx.collection.LruCache
import com.bumptech.glide.util.Util as BitmapSizes

/**
 * Evicted, replaced and removed entries all move on to the weak cache, so this cache keeps only
 * the most recently used bitmaps.
 */
class LruBitmapCache(
    maxSize: Int,
    private val weakMemoryCache: SizedBitmapCache,
) : cache.BitmapCache {

    private val lruCache = object : LruCache<MemoryCache.Key, cache.LruBitmapCache.CacheEntry>(maxSize) {

        override fun sizeOf(key: MemoryCache.Key, value: cache.LruBitmapCache.CacheEntry): Int =
            value.size

        // LruCache also calls this on replacement and explicit removal, with evicted false, so an
        // overwritten bitmap goes to the weak cache too.
        override fun entryRemoved(evicted: Boolean, key: MemoryCache.Key,
                                  oldValue: cache.LruBitmapCache.CacheEntry, newValue: cache.LruBitmapCache.CacheEntry?) {
            // Removed entries move on to the weak cache.
            weakMemoryCache.put(key, oldValue.bitmap, oldValue.extras, oldValue.size)
        }
    }

    override fun trimMemory(level: Int) {
        when (level) {
            // UI hidden: nothing is released here.
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                // nop
            }
            // Memory running low. Evict the half of the items.
            in ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW until ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                // size() sums sizeOf values, so this halves the total size, dropping least
                // recently used entries first. For example, 40 MB in use trims to 20 MB.
                lruCache.trimToSize(size() / 2)
            }
            // Memory low, evict all
            in ComponentCallbacks2.TRIM_MEMORY_BACKGROUND..Int.MAX_VALUE -> clearAll()
        }
    }

    override fun get(key: MemoryCache.Key): MemoryCache.Value? =
        lruCache[key]?.let { MemoryCache.Value(it.bitmap, it.extras) }

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>) {
        val size = BitmapSizes.getBitmapByteSize(bitmap)
        // LruCache cannot keep an entry larger than its maximum, so such bitmaps skip it.
        if (size <= maxSize()) {
            lruCache.put(key, CacheEntry(bitmap, extras, size))
        } else {
            // Bitmap too large for this cache: drop any old entry and hand it to the weak cache.
            lruCache.remove(key)
            weakMemoryCache.put(key, bitmap, extras, size)
        }
    }

    /**
     * Each evicted entry passes through entryRemoved, so clearing moves everything to the weak
     * cache instead of dropping it.
     */
    fun clearAll() = lruCache.evictAll()

    fun maxSize(): Int = lruCache.maxSize()

    fun size(): Int = lruCache.size()

    class CacheEntry(val bitmap: Bitmap, val extras: Map<String, Any>, val size: Int)
}
