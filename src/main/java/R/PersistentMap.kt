package R

/**
 * A persistent map, changed through the [PersistentMapBuilder] returned by [builder].
 */
interface PersistentMap<K, out V> : Map<K, V> {

    /**
     * Returns a [PersistentMap.PersistentMapBuilder] for this [PersistentMap].
     */
    fun builder(): PersistentMapBuilder<K, @UnsafeVariance V>

    interface PersistentMapBuilder<K, V> : MutableMap<K, V> {
        /**
         * Creates a [PersistentMap] from the elements in this builder.
         */
        fun build(): PersistentMap<K, V>
    }
}
