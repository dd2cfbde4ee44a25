package cache

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import coil.memory.MemoryCache
import java.lang.ref.WeakReference

/**
 * Cache holding bitmaps through weak references.
 */
class WeakMemoryCache : SizedBitmapCache {

    companion object {
        private const val MAX_WEAK_AGE_BEFORE_FORCE_CLEANUP = 10
    }

    /**
     * The identity hash is a cheap check before dereferencing the weak reference.
     */
    class WeakEntry(val identityHash: Int, val reference: WeakReference<Bitmap>,
                        val extras: Map<String, Any>, val size: Int)

    // Entries per key, ordered by size with the largest first.
    private val bitmapsByKey = mutableMapOf<MemoryCache.Key, ArrayList<WeakEntry>>()

    // Count cache operations and trigger a cleanup after a number of them.
    private var operationCount = 0

    @Synchronized
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        val entries = bitmapsByKey[key] ?: return null
        // Entries are ordered largest first, so this returns the largest bitmap not yet collected.
        // Cleared references are skipped.
        val result = entries.firstNotNullOfOrNull { entry ->
            entry.reference.get()?.let {
                MemoryCache.Value(it, entry.extras)
            }
        }
        // Lookups count as operations too, so reads alone can trigger a cleanup.
        trimIfNeeded()
        return result
    }

    @Synchronized
    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>, size: Int) {
        val list = bitmapsByKey.getOrPut(key) { ArrayList() }
        val identityHash = System.identityHashCode(bitmap)
        val weakRef = WeakEntry(identityHash, WeakReference(bitmap), extras, size)

        // The return inside this loop exits put, because repeat is inline.
        repeat(list.size) { index ->
            val other = list[index]
            // When sizes are equal the new entry goes first, so among equal sizes the newest comes
            // first.
            if (size >= other.size) {
                if (other.identityHash == identityHash && other.reference.get() === bitmap) {
                    // Same bitmap, update the reference to renew extras
                    list[index] = weakRef
                } else {
                    // Greater or the same size, insert before
                    list.add(index, weakRef)
                }
                trimIfNeeded()
                return
            }
            // this item is larger, try with the next one
        }
        // All items are larger. Insert in the end.
        list.add(weakRef)
        trimIfNeeded()
    }

    /**
     * Remove all entries with garbage collected images.
     */
    fun removeCollectedEntries() {
        // The count is reset here too, so a cleanup started by trimMemory also restarts the
        // countdown.
        operationCount = 0
        // Drop collected entries, and keys left without any entry.
        val iterator = bitmapsByKey.values.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()

            // Empty lists and lists whose only reference was cleared are dropped whole.
            if (list.size <= 1) {
                if (list.firstOrNull()?.reference?.get() == null) {
                    iterator.remove()
                }
                continue
            }

            var deleted = 0
            repeat(list.size) { index ->
                if (list[index - deleted].reference.get() == null) {
                    list.removeAt(index - deleted)
                    deleted++
                }
            }
            if (list.isEmpty()) {
                iterator.remove()
            }
        }
    }

    private fun trimIfNeeded() {
        // The post-increment compares the old value, so a cleanup runs on the 11th operation and
        // then resets the count to 0.
        if (operationCount++ >= MAX_WEAK_AGE_BEFORE_FORCE_CLEANUP) {
            removeCollectedEntries()
        }
    }

    @Synchronized
    override fun trimMemory(level: Int) {
        when (level) {
            // UI hidden: nothing is cleaned up here.
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                // nop
            }
            // The level is low enough to cleanup garbage collected items.
            in ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW..Int.MAX_VALUE -> {
                removeCollectedEntries()
            }
        }
    }

}
