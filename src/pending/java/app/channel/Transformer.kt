package app.channel

import L4.e_2
import fc.J_2

/**
 * Sealed: every implementation must live in this module and package.
 */
sealed interface Transformer<E> : J_2 {
    suspend fun <V> e_2<V, E>.transform(): V
}
