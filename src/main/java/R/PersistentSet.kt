package R

import kotlinx.collections.immutable.ImmutableCollection
import kotlinx.collections.immutable.ImmutableSet

/**
 * A persistent set: [add] and [remove] return a new [PersistentSet].
 */

interface PersistentSet<out E> : ImmutableSet<E>, ImmutableCollection<E> {

    /**
     * Returns a new [PersistentSet] with [element] added.
     */
    fun add(element: @UnsafeVariance E): PersistentSet<E>

    /**
     * Returns a new [PersistentSet] with [element] removed.
     */
    fun remove(element: @UnsafeVariance E): PersistentSet<E>
}
