package R

import kotlinx.collections.immutable.ImmutableCollection as b_2
import kotlinx.collections.immutable.ImmutableSet as e_2

/**
 * A persistent set: [add] and [remove] return a new [PersistentSet].
 */

interface PersistentSet<out E> : e_2<E>, b_2<E> {

    /**
     * Returns a new [PersistentSet] with [element] added.
     */
    fun add(element: @UnsafeVariance E): PersistentSet<E>

    /**
     * Returns a new [PersistentSet] with [element] removed.
     */
    fun remove(element: @UnsafeVariance E): PersistentSet<E>
}
