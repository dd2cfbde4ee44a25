package R

import kotlinx.collections.immutable.ImmutableCollection

interface PersistentList<out E> : R.ImmutableList<E>, ImmutableCollection<E> {

    /**
     * Returns a new List with the first occurrence of [element] removed.
     */
    fun remove(element: @UnsafeVariance E): PersistentList<E>

    /**
     * Returns a new List with all occurrences of elements in [elements] removed.
     */
    fun removeAll(elements: Collection<@UnsafeVariance E>): PersistentList<E>

    /**
     * Returns a new List with all elements that match [predicate] removed.
     */
    fun removeIf(predicate: (E) -> Boolean): PersistentList<E>

    /**
     * Returns a new List with the element at [index] removed.
     */
    fun removeAt(index: Int): PersistentList<E>

    /**
     * Returns a new List with [element] at [index] position added.
     */
    fun add(index: Int, element: @UnsafeVariance E): PersistentList<E>

    /**
     * Returns a new List with [element] appended to the end.
     */
    fun add(element: @UnsafeVariance E): PersistentList<E>

    /**
     * Returns a new List with all [elements] appended to the end.
     */
    fun addAll(
        elements: Collection<@UnsafeVariance E>
    ): PersistentList<E>

    /**
     * Returns a new List with the element at [index] position's value replaced by [element].
     */
    operator fun set(index: Int, element: @UnsafeVariance E): PersistentList<E>

    /**
     * Returns a [PersistentList.PersistentListBuilder] for this list.
     */
    fun builder(): PersistentListBuilder<@UnsafeVariance E>

    /**
     * A mutable list for batch edits; build() turns the edits into a PersistentList.
     */
    interface PersistentListBuilder<E> : MutableList<E> {

        /**
         * Creates a [PersistentList] from the elements in this builder.
         */
        fun build(): PersistentList<E>
    }
}
