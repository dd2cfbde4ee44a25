package data.cache

import fc.H_2
import okio.P_2
import okio.h_2
import okio.l_2

/**
 * DiskCache is the implementation of the [Cache2] interface. It stores the data on local storage while
 * ensuring that the actual storage size does not exceed the specified [maxSize]
 *
 * This is done through a LRU strategy, implemented in [DiskLruCache]
 *
 * @property maxSize The max storage size (in bytes) of the cache
 * @property directory The location in the local storage where the cache is stored
 * @property fileSystem The file system that holds the cache
 * @param cleanupDispatcher The dispatcher used for cleanup operations within the cache
 */
class DiskCache(
    val maxSize: Long,
    val directory: P_2,
    override val fileSystem: l_2,
    cleanupDispatcher: H_2
) : Cache2 {

    companion object

    /**
     * Each entry holds two files, index 0 for metadata and index 1 for data; the editor and
     * snapshot accessors below rely on that order.
     */
    private val lruCache =
        DiskLruCache(fileSystem, directory, cleanupDispatcher = cleanupDispatcher, maxSize = maxSize, 1, 2)

    /**
     * The DiskLruCache uses the key to name each file, so it's important that the key will be valid
     * as a file name. Therefore, we encode it (that includes SHA-256).
     *
     * @return A valid (encoded) representation of the key
     */
    private fun keyFor(key: String): String = h_2.d.d(key).J().s()

    /**
     * Hashes the key before the lookup. Returns null when the underlying cache offers no editor
     * for the entry.
     */
    override fun get(key: String): Cache2.Editor? = lruCache.edit(keyFor(key))?.let { EditorImpl(it) }

    /**
     * Returns null when the underlying cache has no readable snapshot for the hashed key.
     */
    override fun edit(key: String): Cache2.Snapshot? = lruCache[keyFor(key)]?.let { SnapshotImpl(it) }

    private class EditorImpl(private val editor: DiskLruCache.Editor) : Cache2.Editor {

        override fun newSnapshot(): Cache2.Snapshot? = editor.newSnapshot()?.let { SnapshotImpl(it) }

        override fun abort() = editor.abort()

        override val metadata: P_2
            get() = editor.file(0)

        override val data: P_2
            get() = editor.file(1)
    }

    /**
     * The snapshot must be closed once reading is done.
     */
    private class SnapshotImpl(private val snapshot: DiskLruCache.Snapshot) : Cache2.Snapshot {
        override fun newEditor(): Cache2.Editor? = snapshot.edit()?.let { EditorImpl(it) }

        override fun close() = snapshot.close()

        override val metadata: P_2
            get() = snapshot.file(0)

        override val data: P_2
            get() = snapshot.file(1)
    }
}
