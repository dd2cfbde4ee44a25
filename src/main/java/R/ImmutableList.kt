/*
 * Defines a read-only list type with a sublist view that keeps a reference to its source instead
 * of copying it. ImmutableSubList maps each index onto the source by adding fromIndex, and nested
 * subList calls collapse into one view over the same source.
 */
package R

import java.util.Objects
import kotlin.collections.AbstractList
import kotlinx.collections.immutable.ImmutableCollection

/**
 * An immutable list.
 */
interface ImmutableList<out E> : List<E>, ImmutableCollection<E> {

    class ImmutableSubList<out E>
    internal constructor(
        private val source: ImmutableList<E>,
        private val fromIndex: Int,
        private val toIndex: Int
    ) : AbstractList<E>(), ImmutableList<E> {
        override val size: Int = toIndex - fromIndex

        init {
            Objects.checkFromToIndex(fromIndex, toIndex, source.size)
        }

        override fun get(index: Int): E {
            Objects.checkIndex(index, size)
            return source[fromIndex + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            Objects.checkFromToIndex(fromIndex, toIndex, size)
            // Bounds are rebased onto the original source. For example, subList(1, 3) of a view
            // starting at 2 covers source indices 3 until 5.
            return ImmutableSubList(source, fromIndex + this.fromIndex, this.fromIndex + toIndex)
        }
    }
}
