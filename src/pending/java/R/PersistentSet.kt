package R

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
